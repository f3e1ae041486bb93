/*
 * Shows the device's system apps in a list backed by the shared AppMan instance. onCreateView
 * registers the fragment as an AppMan load listener, wraps AppMan's system-app list in an
 * AppListAdapter, and adds a header showing the app count and storage use. AppMan callbacks
 * refresh the rows and the header, and onAppLoaded applies the sort saved in Config. Tapping a row
 * stores its index in mCurCheckPosition and opens AppDetail for a result, and that result may
 * remove the row.
 */
package com.mivavan.ru.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import com.stericson.RootTools.RootTools;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.ru.App;
import com.mivavan.ru.App.AppNameComparatorAZ;
import com.mivavan.ru.App.AppSizeComparator90;
import com.mivavan.ru.App.AppStateComparatorM;
import com.mivavan.ru.App.SystemTypeComparator;
import com.mivavan.ru.AppDetail;
import com.mivavan.ru.AppMan;
import com.mivavan.ru.AppMan.OnAppLoaderListener;
import com.mivavan.ru.Config;
import com.mivavan.ru.Logging;
import com.mivavan.ru.view.ListViewRu;
import com.welrevan.RootCleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import org.dalritro.ad.AdUtil;
import org.dalritro.rootapps.activity.adapter.ArrayAdapter;
import org.dalritro.rootapps.utils.Util;

public class SysAppFragment extends BaseFragment implements OnItemClickListener,
		OnItemLongClickListener, OnAppLoaderListener {

	private ListViewRu mListView;

	private ProgressBar mEmptyProgressView;
	private TextView mEmptyTextView;

	ArrayList mData;
	private AppListAdapter mAdapter;

	private TextView mHeaderAppCountView;
	private TextView mHeaderAppStorageView;

	private AppMan mAm;

	/**
	 * Adapter index, with the header already subtracted, of the last row opened by a click or long
	 * click; onAppDetailResult reads it back to find which app the detail screen acted on.
	 */
	private int mCurCheckPosition;

	@Override
	protected int getMenuResId() {
		return R.menu.menu_appman_system;
	}

	private void addHeaderView(View v) {
		// When Util.isVersionBug() is false, the header is added as a list row, which shifts every
		// click position by one (see onItemClick); otherwise a view already in the fragment layout
		// is made visible and positions are not shifted.
		if (!Util.isVersionBug()) {
			View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_system_app, null);
			mHeaderAppCountView = (TextView) headerView.findViewById(R.id.text1);
			mHeaderAppStorageView = (TextView) headerView.findViewById(R.id.text2);
			mListView.addHeaderView(headerView);
		} else {
			View headerView = v.findViewById(R.id.header_version_bug);
			headerView.setVisibility(View.VISIBLE);
			mHeaderAppCountView = (TextView) headerView.findViewById(R.id.text1);
			mHeaderAppStorageView = (TextView) headerView.findViewById(R.id.text2);
		}
		// This needs mAm to be set already, so it runs only after AppMan.get in onCreateView.
		notifyHeaderDataChanged();
	}

	private void applySorter() {
		if (mAdapter != null) {
			mAdapter.sort(getSorter());
		}
	}

	private Comparator getSorter() {
		Config config = Config.get(getActivity());
		Comparator sorter = null;
		// The saved sort type maps 0 to name, 1 to size and 2 to state; any other value, such as
		// 3, falls back to system type.
		switch (config.getSortSysApp()) {
		case 0:
			sorter = new AppNameComparatorAZ();
			break;
		case 1:
			sorter = new AppSizeComparator90();
			break;
		case 2:
			sorter = new AppStateComparatorM();
			break;
		default:
			sorter = new SystemTypeComparator();
			break;
		}
		return sorter;
	}

	public static SysAppFragment newInstance() {
		return new SysAppFragment();
	}

	private void notifyDataChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void notifyHeaderDataChanged() {
		// The count is read from AppMan's list on every call, so it reflects adds and removes
		// reported through the listener callbacks.
		mHeaderAppCountView.setText(getString(R.string.apps_, mAm.getSysApp().size()));
		String sUsedSize = Formatter.formatFileSize(getActivity(),
				mAm.getSystemAppStorageSize());

		long totalSize = 0;
		String sTotalSize = null;
		File data = Environment.getDataDirectory();
		StatFs stat = new StatFs(data.getAbsolutePath());
		// The data partition's total size is block size times block count; the older branch casts
		// both ints to long first, because for example 4096 × 1,000,000 = 4,096,000,000 is beyond
		// the int range.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			totalSize = stat.getBlockSizeLong() * stat.getBlockCountLong();
		} else {
			totalSize = (long) stat.getBlockSize() * (long) stat.getBlockCount();
		}
		sTotalSize = Formatter.formatFileSize(getActivity(), totalSize);

		mHeaderAppStorageView.setText(getString(R.string.storage_use_total, sUsedSize,
				sTotalSize));
	}

	/*
	 * Result data may carry the extra_stop flag
	 */
	private void onAppDetailResult(int resultCode, Intent data) {
		// Only a RESULT_OK reply from AppDetail is acted on; any other result leaves the list
		// untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (mAdapter != null) {
			int count = mAdapter.getCount();
			// The bounds check is needed because the list may have shrunk or been filtered since
			// the row was clicked.
			if (mCurCheckPosition >= 0 && mCurCheckPosition < count) {
				App app = (App) mAdapter.getItem(mCurCheckPosition);
				maybeRemoveApp(app);
			}
			notifyDataChanged();
		}

		// The flag finishes the whole hosting activity, not just this fragment.
		Boolean reboot = data.getBooleanExtra("extra_stop", false);
		if (reboot != null && reboot) {
			getActivity().finish();
		}
	}

	public void maybeRemoveApp(App app) {
		if (app.shouldBeRemove(getActivity())) {
			removeApp(app);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the one showDetails uses, so only AppDetail replies reach
		// onAppDetailResult; the interstitial is requested after the result is handled.
		case 1:
			onAppDetailResult(resultCode, data);
			getAppManager().displayInterstitial();
			break;
		}
	}

	@Override
	public void onAppAdded(App app) {
		// The null check skips updates that arrive before the adapter has been created.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			notifyHeaderDataChanged();
		}
	}

	@Override
	public void onAppChanged(App app) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			notifyHeaderDataChanged();
		}
	}

	@Override
	public void onAppLoadError(String reason) {
		// A load failure hides the spinner and shows the reason in the empty view.
		mEmptyProgressView.setVisibility(View.GONE);
		mEmptyTextView.setText(reason);
	}

	@Override
	public void onAppLoaded() {
		mEmptyProgressView.setVisibility(View.GONE);
		mEmptyTextView.setText(R.string.no_application);

		// Sorting waits until loading finishes, so the whole list is ordered in one pass.
		applySorter();
	}

	@Override
	public void onAppRemoved(App app) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			notifyHeaderDataChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_sysapp, null);
		mListView = (ListViewRu) ret.findViewById(R.id.list);
		mListView.setEmptyView(ret.findViewById(R.id.empty));
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mEmptyProgressView = (ProgressBar) ret.findViewById(R.id.empty_progress);
		mEmptyTextView = (TextView) ret.findViewById(R.id.empty_text);

		mAm = AppMan.get(getActivity());
		// This registration is undone in onDestroyView, so callbacks stop once the view and its
		// widgets are gone.
		mAm.addAppLoadListener(this);
		mData = mAm.getSysApp();
		mAdapter = new AppListAdapter(getActivity().getApplicationContext(), mData);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView after an adapter has been set.
		addHeaderView(ret);
		mListView.setAdapter(mAdapter);

		return ret;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mAm.removeAppLoadListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// With a header row, list position 0 is the header and becomes -1, which is ignored;
		// position 3 becomes adapter index 2.
		if(!Util.isVersionBug()) position--;
		// header.
		if (position == -1) {
			return;
		}
		mCurCheckPosition = position;
		App app = (App) mAdapter.getItem(position);
		// With root access granted, the in-app AppDetail screen opens for a result; without it,
		// the App's own showAppDetail is used instead.
		if (RootTools.isAccessGiven()) {
			showDetails((App) mAdapter.getItem(position));
		} else {
			app.showAppDetail(getActivity());
		}

		// Each tap adds a point under KEY_INTERSTITIAL through AdUtil.
		AdUtil.increasePoint(getActivity(), "KEY_INTERSTITIAL");
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if(!Util.isVersionBug()) position--;
		// header.
		if (position == -1) {
			return true;
		}

		mCurCheckPosition = position;
		// A long click opens AppDetail whether or not root access is granted, and returning true
		// consumes the event.
		showDetails((App) mAdapter.getItem(position));
		return true;
	}

	@Override
	protected void onSearchClose() {
		super.onSearchClose();
		if (mAdapter != null) {
			// Runs the adapter filter with a null query once search closes, replacing any text
			// filter.
			mAdapter.getFilter().filter(null);
		}
	}

	@Override
	protected void onSearchQueryTextChange(String newText) {
		if (mAdapter == null) {
			return;
		}
		// Queries typed while apps are still loading are not applied.
		if (mAm.getAppStatus() == AppMan.STATUS_APP_DONE) {
			mAdapter.getFilter().filter(newText);
		}
	}

	public void removeApp(App app) {
		if (app == null) {
			return;
		}

		if (mData != null) {
			// The app is removed from both the fragment's list and the adapter, and then the rows
			// are redrawn.
			mData.remove(app);
			mAdapter.remove(app);
		}

		notifyDataChanged();
	}

	@Override
	protected void setSorter(int type) {
		Config config = Config.get(getActivity());
		config.setSortSysApp(type);
		// The type is saved in Config before sorting, so getSorter reads the new value and later
		// loads reuse it.
		applySorter();
	}

	protected void showDetails(App app) {
		Intent intent = new Intent(getActivity(), AppDetail.class);
		intent.putExtra("extra_pkg", app.getPackage());
		startActivityForResult(intent, 1);
	}

	/**
	 * Binds App entries to item_sys_app rows, reusing recycled views through a holder kept in the
	 * view's tag and loading icons lazily.
	 */
	class AppListAdapter extends ArrayAdapter {
		private Context mContext;

		protected LayoutInflater mInflater;

		private int mBgColorFrozen;

		public AppListAdapter(Context context, ArrayList data) {
			super(context, data);
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mBgColorFrozen = context.getResources().getColor(R.color.bg_app_frozen);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = null;
			ItemItemHolder holder;

			// A fresh row inflates the layout and caches its three child views in a holder set as
			// the tag; a recycled row just reads that holder back.
			if (convertView == null) {
				ret = mInflater.inflate(R.layout.item_sys_app, null);
				holder = new ItemItemHolder();

				holder.mIcon = (android.widget.ImageView) ret.findViewById(R.id.app_icon);
				holder.mName = (TextView) ret.findViewById(R.id.app_name);
				holder.mSize = (TextView) ret.findViewById(R.id.app_size);

				ret.setTag(holder);
			} else {
				ret = convertView;
				holder = (ItemItemHolder) ret.getTag();
			}

			App app = (App) getItem(position);
			// If the adapter returns no item, the fragment's own list is tried at the same index;
			// if that is also null, a toast is shown and the row is returned unbound.
			if (app == null) {
				app = (App) SysAppFragment.this.mData.get(position);
			}
			if (app == null) {
				Toast.makeText(mContext, R.string.error_messager, Toast.LENGTH_SHORT).show();
				return ret;
			}
			holder.mSize.setText(app.getSize(mContext));
			// The background is set in both branches because a recycled row keeps the color of the
			// app it showed before.
			if (app.isFrozen()) {
				ret.setBackgroundColor(mBgColorFrozen);
			} else {
				ret.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.mName.setText(app.getName());
			// A loaded icon uses the cached drawable, then the bitmap, then the default app image;
			// an unloaded one shows the default while an IconLoaderTask is started for this app
			// and ImageView, and any failure to start it is only logged so the row still renders.
			if (app.isIconLoaded) {
				if (app.cachedIcon != null) {
					holder.mIcon.setImageDrawable(app.cachedIcon);
				} else {
					Bitmap bitmap = app.getIcon();
					if (bitmap == null) {
						holder.mIcon.setImageResource(R.drawable.app);
					} else {
						holder.mIcon.setImageBitmap(bitmap);
					}
				}
			} else {
				holder.mIcon.setImageResource(R.drawable.app);
				try {
					new IconLoaderTask(mContext, app, holder.mIcon).executeParalel();
				} catch (Throwable e) {
					Logging.e(e);
				}
			}

			return ret;
		}

		class ItemItemHolder {
			public TextView mName;
			public TextView mSize;
			public ImageView mIcon;
		}
	}
}
