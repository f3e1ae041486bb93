package com.mivavan.ru.fragment;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.ru.ApkFileItem;
import com.welrevan.RootCleaner.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.dalritro.rootapps.activity.adapter.ArrayAdapter;

/**
 * Row adapter. The size label and the checkbox both toggle the item stored in their tag and keep
 * mSelectedSize in step.
 */
class InstallerFragment$MyAdapter extends ArrayAdapter implements View.OnClickListener {
    final InstallerFragment mFragment;
    private LayoutInflater mInflater;
    private DateFormat FORMATTER = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

    public InstallerFragment$MyAdapter(InstallerFragment fragment, ArrayList list) {
        super(fragment.getActivity().getApplicationContext(), list);
        mFragment = fragment;
        mInflater = LayoutInflater.from(fragment.mContext);
    }


    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        InstallerFragment$FileItemHolder holder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_installer, null);

            holder = new InstallerFragment$FileItemHolder();
            holder.mIcon = (ImageView) view.findViewById(R.id.item_icon);
            holder.mName = (TextView) view.findViewById(R.id.item_name);
            holder.mCheck = (CheckBox) view.findViewById(R.id.check);
            holder.mSize = (TextView) view
                    .findViewById(R.id.item_size);
            holder.mState = (TextView) view.findViewById(R.id.item_state);

            holder.mSize.setOnClickListener(this);
            holder.mCheck.setOnClickListener(this);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (InstallerFragment$FileItemHolder) convertView.getTag();
        }

        ApkFileItem item = (ApkFileItem) getItem(position);
        if (item == null) {
            // Falls back to the fragment's copy of the list. If that is also null, the activity is
            // finished, but the code below still dereferences item.
            item = (ApkFileItem) mFragment.mData.get(position);
            if (item == null) {
                mFragment.getActivity().finish();
                Toast.makeText(mFragment.mContext,
                        R.string.error_messager, Toast.LENGTH_SHORT).show();
            }
        }

        if (item.getIcon() == null) {
            holder.mIcon.setImageResource(R.drawable.app);
        } else {
            holder.mIcon.setImageDrawable(item.getIcon());
        }

        String name = item.getName();
        holder.mName.setText(name);

        holder.mSize.setText(Formatter.formatFileSize(mFragment.mContext, item.getSize()));
        holder.mSize.setTag(item);


        holder.mCheck.setTag(item);
        holder.mCheck.setChecked(item.isChecked);

        // Items with any state other than 1–4 keep whatever text the recycled row last had.
        switch (item.getState()) {
            case 1:
                holder.mState.setText(R.string.apk_file_state_older);
                holder.mState.setTextColor(mFragment.mContext.getResources().getColor(R.color.apk_file_state_older));
                break;
            case 2:
                holder.mState.setText(R.string.apk_file_state_current);
                holder.mState.setTextColor(mFragment.mContext.getResources().getColor(R.color.apk_file_state_current));

                break;
            case 3:
                holder.mState.setText(R.string.apk_file_state_newer);
                holder.mState.setTextColor(mFragment.mContext.getResources().getColor(R.color.apk_file_state_newer));

                break;
            case 4:
                holder.mState.setText(R.string.apk_file_state_not_install);
                holder.mState.setTextColor(mFragment.mContext.getResources().getColor(R.color.apk_file_state_not_install));
                break;

            default:

                break;
        }

        return view;
    }

    /**
     * Toggles the item's checked flag and moves its size into or out of the selected total.
     */
    public void onClick(View v) {
        ApkFileItem item = (ApkFileItem) v.getTag();
        item.isChecked = !item.isChecked;

        if (item.isChecked) {
            mFragment.mSelectedSize += item.getSize();
        } else {
            mFragment.mSelectedSize -= item.getSize();
        }

        mFragment.notifyDataChanged();
    }

}
