/*
 * Shows the user-installed apps held by AppMan in a list, with a header that gives the app count
 * and the apps' storage against total internal storage. Rows have checkboxes for batch uninstall
 * through UninstallDialogFragment, and taps lead to the detail screen, the device-admin screen or
 * a single uninstall. AppMan listener callbacks keep the adapter and header in step with the list.
 * mSelectedCount and mSelectedSize are shared with the inner adapter's checkbox handler and drive
 * the uninstall button. onCreateView must run first, because it sets mAm, mAdapter, the header
 * views and the button that the other methods use.
 */
package com.mivavan.ru.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.ru.App;
import com.mivavan.ru.AppDetail;
import com.mivavan.ru.AppMan;
import com.mivavan.ru.Config;
import com.mivavan.ru.Logging;
import com.mivavan.ru.PackageUtil;
import com.mivavan.ru.view.ListViewRu;
import com.welrevan.RootCleaner.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.dalritro.ad.AdUtil;
import org.dalritro.rootapps.activity.adapter.ArrayAdapter;
import org.dalritro.rootapps.utils.Util;

public class UserAppFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AppMan.OnAppLoaderListener, View.OnClickListener {
	private Button mbuttonUninstall;
	AppMan mAm;
	protected void showDetails(App appInfo) {
		Intent intent = new Intent(getActivity(), AppDetail.class);
		intent.putExtra("extra_pkg", appInfo.getPackage());
		startActivityForResult(intent, 1000);
	}

	private ListViewRu mListView;
	private AppListAdapter mAdapter;
	private TextView mHeaderAppCountView;
	private TextView mHeaderAppStorageView;
	private int mCurCheckPosition;
	private App mCurCheckItem;

	
	private TextView mEmptyTextView;
	private ProgressBar mEmptyProgressView;
	int mSelectedCount=0;
	public long mSelectedSize;
	/**
	 * Without the version-bug flag, the header is inflated and added as a real list header, so
	 * list positions shift by one. With the flag, a header already in the layout is made visible
	 * and positions are not shifted; the click handlers depend on this difference.
	 */
	private void addHeaderView(View view) {
		if (!Util.isVersionBug()) {
			View childHeaderView = LayoutInflater
					.from(getActivity()).inflate(R.layout.header_user_app, null);
			mHeaderAppCountView = (TextView) childHeaderView
					.findViewById(R.id.text1);
			mHeaderAppStorageView = (TextView) childHeaderView
					.findViewById(R.id.text2);
			mListView.addHeaderView(childHeaderView);
		} else {
			View childHeaderView = view.findViewById(R.id.header_version_bug);
			childHeaderView.setVisibility(View.VISIBLE);
			mHeaderAppCountView = (TextView) childHeaderView
					.findViewById(R.id.text1);
			mHeaderAppStorageView = (TextView) childHeaderView
					.findViewById(R.id.text2);
		}
		notifyHeaderDataChanged();
	}

	private void applySorter() {
		if (mAdapter != null) {
			mAdapter.sort(getSorter());
		}
	}
	/**
	 * Counts the checked apps in AppMan's list under a lock on that list, and adds them to the
	 * current mSelectedCount. It is called once, from onCreateView.
	 */
	private void calculateSelectedCount(){
		ArrayList<App> appInfos = mAm.getUserApp();
		if(appInfos!=null){
			synchronized (appInfos) {
				for(App appInfo:appInfos){
					if(appInfo.mChecked){
						mSelectedCount++;
					}
				}
			}
		}
		
	}
	/**
	 * Maps the stored sort setting to a comparator. Any value not handled, such as 2, falls to the
	 * default A-Z name order.
	 */
	private Comparator getSorter() {
		Comparator sorter = null;
		switch (Config.get(getActivity()).getSortUserApp()) {
		case 0:
			sorter = new App.AppNameComparatorAZ();
			break;
		case 1:
			sorter = new App.AppSizeComparator90();
			break;
		case 3:
			sorter = new App.AppInstallComparator90();
			break;
		default:
			sorter = new App.AppNameComparatorAZ();
			break;
		}

		return sorter;
	}

	public static UserAppFragment newInstance() {
		UserAppFragment fragment = new UserAppFragment();
		return fragment;
	}

	/**
	 * Any failure here is swallowed, so the header text is left as it was.
	 */
	private void notifyHeaderDataChanged() {
		try {
			mHeaderAppCountView.setText(getString(R.string.apps_, mAm
					.getUserApp().size()));
			String appSize = Formatter.formatFileSize(getActivity(),
					mAm.getUserAppStorageSize());
			StatFs internalStatFs = new StatFs(Environment.getDataDirectory()
					.getAbsolutePath());

			// Before API 19, the int block size and block count are each cast to long before
			// multiplying. For example, 4096-byte blocks × 3,000,000 blocks is 12,288,000,000,
			// which is past the int range.
			long totalSize = Build.VERSION.SDK_INT >= 19 ? internalStatFs
					.getBlockSizeLong() * internalStatFs.getBlockCountLong()
					: ((long) internalStatFs.getBlockSize())
							* ((long) internalStatFs.getBlockCount());
			String totalSizeDesc = Formatter.formatFileSize(getActivity(),
					totalSize);
			mHeaderAppStorageView.setText(getString(R.string.storage_use_total,
					appSize, totalSizeDesc));
		} catch (Throwable e) {

		}
	}

	private void onAppDetailResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			onAppOperationFinished();
			getAppManager().displayInterstitial();
			
		}
	}

	/**
	 * mCurCheckPosition comes from the last item click. The app at that position is dropped from
	 * the adapter only if its package is no longer installed.
	 */
	private void onAppOperationFinished() {
		int count = mAdapter.getCount();
		if (mCurCheckPosition >= 0 && mCurCheckPosition < count) {
			App appInfo = (App) mAdapter.getItem(mCurCheckPosition);
			maybeRemoveApp(appInfo);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Whether the package is still installed is the test here, not resultCode. A gone app has its
	 * frozen state swapped for deleted before it leaves the list.
	 */
	private void onUninstallResult(int resultCode, Intent data) {
		try {
			final App app = mCurCheckItem;
			if (!PackageUtil.hasPackage(getActivity(), app.getPackage())) {
				app.removeState(App.STATE_FREEZE);
				app.addState(App.STATE_DELETE);
				maybeRemoveApp(app);

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * The App objects stay in AppMan's list after this view is destroyed, so their mChecked flags
	 * and the counters are cleared here.
	 */
	private void selectNone(){
		Iterator<App> iterator = mAm.getUserApp().iterator();
		while (iterator.hasNext()) {
			App appInfo = iterator.next();
			if (appInfo != null) {
				appInfo.mChecked=false;
			}
		}
		mSelectedCount=0;
		mSelectedSize=0;
	}

	@Override
	protected int getMenuResId() {
		return R.menu.menu_appman_userapp;
	}

	/**
	 * Removes the app from the adapter only when PackageUtil reports that its package is gone.
	 */
	public void maybeRemoveApp(final App apkInfo) {
		if (!PackageUtil.hasPackage(getActivity(), apkInfo.getPackage())) {
			removeApp(apkInfo);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the request code showDetails uses for the detail screen.
		switch (requestCode) {
		case 1000:
			onAppDetailResult(resultCode, data);
			break;
		case 1001:
			onUninstallResult(resultCode, data);
			break;
		}
	}

	@Override
	public void onAppAdded(final App apkInfo) {
		if (mAdapter != null) {
			// System apps are ignored, so only user apps reach this list.
			if (!apkInfo.isSystemApp()) {
				mAdapter.add(apkInfo);
				mAdapter.notifyDataSetChanged();
				notifyHeaderDataChanged();
			}
		}
	}

	@Override
	public void onAppChanged(final App apkInfo) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			notifyHeaderDataChanged();
		}
	}

	@Override
	public void onAppLoadError(String warning) {
		mEmptyProgressView.setVisibility(View.GONE);
		mEmptyTextView.setText(warning);
	}

	@Override
	public void onAppLoaded() {
		mEmptyProgressView.setVisibility(View.GONE);
		mEmptyTextView.setText(R.string.no_application);
		// Sorting is applied only once loading reports done, since the list may still be filling
		// before then.
		applySorter();
	}

	@Override
	public void onAppRemoved(final App apkInfo) {
		if (mAdapter != null) {
			mAdapter.remove(apkInfo);
			mAdapter.notifyDataSetChanged();
			notifyHeaderDataChanged();
		}
	}
	/**
	 * Kept in a field so the callback built in onClick can dismiss the dialog. The field is
	 * assigned after the callback is created but before the dialog can call onDone.
	 */
	UninstallDialogFragment dialogFragment;
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.action_uninstall){
			// The checked apps are copied into a separate list, so the dialog and onDoneUninstall
			// work on this snapshot.
			final ArrayList<App> appInfos = mAm.getUserApp();
			final ArrayList<App> list =new ArrayList<App>();
			for(App appInfo:appInfos){
				if(appInfo.mChecked){
					list.add(appInfo);
				}
			}
			try {
				UninstallDialogFragment.Callback callback = new UninstallDialogFragment.Callback() {
					@Override
					public void onDone() {
						onDoneUninstall(list);
						try {
							dialogFragment.dismiss();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				};
				dialogFragment = UninstallDialogFragment.create(list, callback);
				dialogFragment.show(getFragmentManager(),UninstallDialogFragment.class.getSimpleName());
				
			} catch (Throwable e) {
				Logging.e(e);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_userapp,null);
		mListView = (ListViewRu) view.findViewById(R.id.list);

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setEmptyView(view.findViewById(R.id.empty));
		mEmptyTextView = (TextView) view.findViewById(R.id.empty_text);
		mEmptyProgressView = (ProgressBar) view
				.findViewById(R.id.empty_progress);

		mAm = AppMan.get(getActivity());
		// The listener is removed in onDestroyView, which pairs each view with one registration.
		mAm.addAppLoadListener(this);
		mAdapter = new AppListAdapter(this,getActivity().getApplicationContext(),mAm.getUserApp());
		addHeaderView(view);
		mListView.setAdapter(mAdapter);
		mbuttonUninstall = (Button) view.findViewById(R.id.action_uninstall);
		mbuttonUninstall.setOnClickListener(this);
		calculateSelectedCount();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		selectNone();
		mAm.removeAppLoadListener(this);
	}
	/**
	 * Recomputes the selection from the snapshot. Uninstalled apps leave both AppMan's list and
	 * the adapter; apps still installed stay counted. Example: three selected, two uninstalled,
	 * and the remaining one is 5 MB, giving a count of 1, a size of 5 MB, and a visible button.
	 */
	protected void onDoneUninstall(ArrayList<App> selectApps){
		if(selectApps !=null){
			mSelectedCount=0;
			mSelectedSize=0;
			ArrayList<App> userApps = AppMan.get(getActivity()).getUserApp();
			Iterator<App> selects = selectApps.iterator();
			while (selects.hasNext()) {
				App app = selects.next();
				if (!PackageUtil.hasPackage(getActivity(), app.getPackage())) {
					userApps.remove(app);
					onAppRemoved(app);
					AdUtil.increasePoint(getActivity(),"KEY_INTERSTITIAL");
					continue;
				}
				mSelectedCount++;
				mSelectedSize+=app.getSize();
			}
			updateUninstallButton();
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list header takes the first position
		if (!Util.isVersionBug()) {
			position--;
		}
		// Position -1 is the header row, which has no app behind it.
		if (position == -1) {
			return;
		}
		mCurCheckPosition = position;

		final App app = (App) mAdapter.getItem(position);
		mCurCheckItem = app;
		// With root access, the detail screen is opened. Without root, a device-admin app must be
		// deactivated first, so mRequestCode 10 makes onResume retry the uninstall after the user
		// returns. Any other app goes straight to the system uninstall.
		if (RootTools.isAccessGiven()) {
			showDetails(app);

		} else if (PackageUtil.isDeviceAdminEnabled(getActivity(),
				app.getPackage())) {
			PackageUtil.showDeviceAdmin(getActivity(), app);
			mRequestCode = 10;
		} else {
			app.showUninstall(getActivity());
		}
		AdUtil.increasePoint(getActivity(),"KEY_INTERSTITIAL");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The same header offset as onItemClick is used here. A long click always opens details
		// and consumes the event.
		if (!Util.isVersionBug()) {
			position--;
		}
		if (position == -1) {
			return true;
		}
		mCurCheckPosition = position;

		final App app = (App) mAdapter.getItem(position);
		showDetails(app);
		return true;
	}

	/**
	 * One-shot marker read by onResume and reset to 0 there: 10 means returning from the
	 * device-admin screen, and 11 means refresh after an operation.
	 */
	private int mRequestCode  =0;
	public void onResume() {
		super.onResume();
		if (mRequestCode == 10) {
			
			// The app is looked up by the stored position, so the check guards against a list that
			// has shrunk meanwhile.
			if (mCurCheckPosition >= 0
					&& mCurCheckPosition < mAdapter.getCount()) {
				final App app = (App) mAdapter.getItem(mCurCheckPosition);
				if (!PackageUtil.isDeviceAdminEnabled(getActivity(),
						app.getPackage())) {
					app.showUninstall(getActivity());
				} else {
					Toast.makeText(
							getActivity(),
							getString(
									R.string.cannot_uninstall_device_administrator_app,
									app.getName()), Toast.LENGTH_LONG).show();
				}

			}
		}else if (mRequestCode == 11) {
			try {
				onAppOperationFinished();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Reset so that the action runs only on the first resume after it was requested.
		mRequestCode=0;
	}

	@Override
	protected void onSearchClose() {
		super.onSearchClose();
		if (mAdapter != null) {
			// Passes a null constraint to the adapter filter when search closes.
			mAdapter.getFilter().filter(null);
		}
	}

	@Override
	protected void onSearchQueryTextChange(String newText) {
		// Filtering waits until AppMan reports STATUS_APP_DONE, so a query typed during loading
		// does nothing.
		if (mAdapter != null
				&& mAm.getAppStatus() == AppMan.STATUS_APP_DONE) {
			mAdapter.getFilter().filter(newText);
		}
	}

	public void removeApp(final App apkInfo) {
		if (apkInfo != null && mAdapter != null) {
			mAdapter.remove(apkInfo);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setSorter(int sortType) {
		Config.get(getActivity()).setSortUserApp(sortType);
		applySorter();
	}

	/**
	 * Builds rows for the user-app list. The fragment reference gives the checkbox handler the
	 * shared selection counters and gives getView a fallback list.
	 */
	class AppListAdapter extends ArrayAdapter implements View.OnClickListener {

		protected LayoutInflater mInflater;
		private int mBgColorFrozen;
		private Context mContext;

		public AppListAdapter(final UserAppFragment frgament,final Context context,
				final ArrayList list) {
			super(context, list);
			fragment=frgament;
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mBgColorFrozen = context.getResources().getColor(
					R.color.bg_app_frozen);
		}

		/**
		 * Joins the state labels with "|" and puts no separator before the first one. For example,
		 * a backed-up frozen app gives "backup|frozen". FLAG_EXTERNAL_STORAGE exists from API 8,
		 * hence the SDK_INT > 7 check.
		 */
		private CharSequence getFlagsText(App appInfo) {
			StringBuffer sb = new StringBuffer();
			boolean noprefix = true;
			if (android.os.Build.VERSION.SDK_INT > 7) {
				if ((appInfo.getFlags() & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
					sb.append("").append("sdcard");
					noprefix = false;
				}
			}
			if (appInfo.isBackup()) {
				sb.append(noprefix ? "" : "|").append("backup");
				noprefix = false;
			}
			if (appInfo.isFrozen()) {
				sb.append(noprefix ? "" : "|").append("frozen");
				noprefix = false;
			}
			if (appInfo.isDelete()) {
				sb.append(noprefix ? "" : "|").append("deleted");
			}
			return sb.toString();
		}
		final UserAppFragment fragment;
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			ItemItemHolder holder;
			// Recycled rows reuse the holder stored in the view tag, so the findViewById calls run
			// once per row view.
			if (null == view) {
				 view = mInflater.inflate(R.layout.item_user_app, null);
				holder = new ItemItemHolder();
				holder.mIcon = (ImageView) view.findViewById(R.id.app_icon);
				holder.mName = (TextView) view.findViewById(R.id.app_name);
				holder.mFlags = (TextView) view.findViewById(R.id.app_flags);
				holder.mSize = (TextView) view.findViewById(R.id.app_size);
				holder.mCheck = (CheckBox) view.findViewById(R.id.check);
				holder.mSelectView = view.findViewById(R.id.select_view);
				view.setTag(holder);
			} else {
				holder = (ItemItemHolder) view.getTag();
			}
			App appInfo = (App) getItem(position);
			// If the adapter returns null, AppMan's list is tried at the same position. If that is
			// also null, the row is returned unfilled with an error toast.
			if (appInfo == null) {
				appInfo = (App) fragment.mAm.getUserApp().get(position);
			}
			if (appInfo == null) {
				Toast.makeText(mContext, R.string.error_messager,
						Toast.LENGTH_SHORT).show();
				return view;
			}
			holder.mSize.setText(appInfo.getSize(mContext));
			if (appInfo.isFrozen()) {
				view.setBackgroundColor(mBgColorFrozen);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.mCheck.setChecked(appInfo.mChecked);
			holder.mCheck.setOnClickListener(this);
			// The checkbox is tagged with its App, so onClick can find which app to toggle, since
			// rows are recycled.
			holder.mCheck.setTag(appInfo);
			holder.mName.setText(appInfo.getName());
			// A loaded icon uses the cached drawable, then the bitmap, then the default image. An
			// unloaded icon shows the default while IconLoaderTask fetches the real one.
			if (appInfo.isIconLoaded) {
				if (appInfo.cachedIcon != null) {
					holder.mIcon.setImageDrawable(appInfo.cachedIcon);
				} else {
					Bitmap bitmap = appInfo.getIcon();
					if (bitmap == null) {
						holder.mIcon.setImageResource(R.drawable.app);
					} else {
						holder.mIcon.setImageBitmap(bitmap);
					}
				}
			} else {
				holder.mIcon.setImageResource(R.drawable.app);
				new IconLoaderTask(fragment,mContext, appInfo, holder.mIcon)
						.execute();
			}
			holder.mFlags.setText(getFlagsText(appInfo));
			return view;
		}

		class ItemItemHolder {
			public TextView mName;
			public ImageView mIcon;
			public TextView mFlags;
			public TextView mSize;
			public CheckBox mCheck;
			public View mSelectView;
		}
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.select_view || id == R.id.check) {
				App app = (App) v.getTag();
				app.mChecked=!app.mChecked;
				if(app.mChecked){
					fragment.mSelectedCount++;
					fragment.mSelectedSize+=app.getSize();
				}else{
					fragment.mSelectedCount--;
					fragment.mSelectedSize-=app.getSize();
				}
				notifyDataSetChanged();
				fragment.updateUninstallButton();
			}
		}

	}
	/**
	 * The button is hidden when nothing is selected. Its label is the uninstall string followed by
	 * the selected size in parentheses, formatted by Formatter.
	 */
	public void updateUninstallButton(){
		mbuttonUninstall.setVisibility(mSelectedCount==0?View.GONE:View.VISIBLE);
		String message = getString(R.string.uninstall)+" ("+Formatter.formatFileSize(getActivity(), mSelectedSize)+")";
		mbuttonUninstall.setText(message);
		
	}
}
