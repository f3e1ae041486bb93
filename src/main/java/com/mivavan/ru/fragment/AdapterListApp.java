/*
 * Binds each App in the uninstall list to a row showing its name and size, and reuses recycled row
 * views through an Item holder stored as the view's tag. The fragment passed in supplies a
 * fallback list when the adapter has no entry for a position. When neither has one, the fragment
 * is dismissed and an error toast is shown. Names of apps flagged as uninstalled are drawn struck
 * through each time a row is bound.
 */
package com.mivavan.ru.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.ru.App;
import com.welrevan.RootCleaner.R;

import java.util.ArrayList;

import org.dalritro.rootapps.activity.adapter.ArrayAdapter;

class AdapterListApp extends ArrayAdapter {
    final UninstallDialogFragment fragment;

    public AdapterListApp(UninstallDialogFragment mUninstallDialogFragment, Context context,
            ArrayList list) {
        super(context, list);
        this.fragment = mUninstallDialogFragment;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    private Context mContext;
    protected LayoutInflater mInflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item;

        // A null convertView means there is no recycled row, so the new row's Item caches its two
        // TextViews and later calls skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_info_app, null);
            item = new Item(this);
            item.mName = (TextView) convertView.findViewById(R.id.app_name);
            item.mSize = (TextView) convertView.findViewById(R.id.app_size);
            convertView.setTag(item);

        } else {
            item = (Item) convertView.getTag();
        }

        App appEntry = (App) getItem(position);
        if (appEntry == null) {
            appEntry = (App) fragment.mListAction.get(position);
            if (appEntry == null) {
                fragment.dismiss();
                Toast.makeText(mContext, R.string.error_messager, Toast.LENGTH_SHORT).show();
            }
        }
        item.mSize.setText(appEntry.getSize(mContext));
        item.mName.setText(appEntry.getName());
        // Both branches are needed because a recycled row keeps the paint flags of the app it
        // showed before: OR-ing sets only the strike-through bit, and AND-ing with its complement
        // clears only that bit.
        if (appEntry.isUninstalled) {
            item.mName.setPaintFlags(item.mName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            item.mName.setPaintFlags(item.mName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return convertView;
    }

}
