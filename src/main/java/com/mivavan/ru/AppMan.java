package com.mivavan.ru;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app manager's lists: user apps and system apps from the PackageManager, and the APK files
 * on the external storage, each loaded once in the background when its first listener comes.
 * Listeners hear of each item on the main thread, then of the end of the load. A screen's
 * adapter holds the same list and adds what it hears; an item no screen took is added here.
 */
public class AppMan {
	/**
	 * The APK statuses reuse the app status values, but they are tracked in separate fields.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_APP_LOADING = 1;
	public static final int STATUS_APP_DONE = 2;
	public static final int STATUS_APK_LOADING = 1;
	public static final int STATUS_APK_DONE = 2;

	/** Told of the installed apps AppMan loads. */
	public interface OnAppLoaderListener {
		void onAppAdded(App app);

		void onAppChanged(App app);

		void onAppLoadError(String reason);

		void onAppLoaded();

		void onAppRemoved(App app);
	}

	private static AppMan instance;
	private final Context mContext;
	/**
	 * Results are posted here, so the lists, statuses and listeners are touched only on the main
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<App> mUserApps = new ArrayList<App>();
	private final ArrayList<App> mSysApps = new ArrayList<App>();
	private final ArrayList<ApkFileItem> mApks = new ArrayList<ApkFileItem>();
	private final List<OnAppLoaderListener> mAppListeners = new ArrayList<OnAppLoaderListener>();
	private final List<OnApkLoaderListener> mApkListeners = new ArrayList<OnApkLoaderListener>();
	private int mAppStatus = STATUS_NONE;
	private int mApkStatus = STATUS_NONE;

	private AppMan(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AppMan get(Context context) {
		if (instance == null) {
			instance = new AppMan(context);
		}
		return instance;
	}

	/**
	 * These are the live lists, not copies. They grow on the main thread as loads arrive.
	 */
	public ArrayList getUserApp() {
		return mUserApps;
	}

	public ArrayList getSysApp() {
		return mSysApps;
	}

	public ArrayList getApks() {
		return mApks;
	}

	public int getAppStatus() {
		return mAppStatus;
	}

	public int getApkStatus() {
		return mApkStatus;
	}

	public long getUserAppStorageSize() {
		return appsSize(mUserApps);
	}

	public long getSystemAppStorageSize() {
		return appsSize(mSysApps);
	}

	public long getBackupAppStorageSize() {
		long size = 0;
		// The sizes are the lengths recorded when each file was read. Files already removed from
		// mApks no longer count.
		for (ApkFileItem item : new ArrayList<ApkFileItem>(mApks)) {
			size += item.getSize();
		}
		return size;
	}

	private static long appsSize(ArrayList<App> apps) {
		long size = 0;
		for (App app : new ArrayList<App>(apps)) {
			size += app.getSize();
		}
		return size;
	}

	public void addAppLoadListener(OnAppLoaderListener listener) {
		mAppListeners.add(listener);
		// Only the first listener starts a load. The status never returns to STATUS_NONE, so each
		// list loads at most once per process.
		if (mAppStatus == STATUS_NONE) {
			mAppStatus = STATUS_APP_LOADING;
			loadApps();
		}
	}

	public void removeAppLoadListener(OnAppLoaderListener listener) {
		mAppListeners.remove(listener);
	}

	public void addApkLoadListener(OnApkLoaderListener listener) {
		mApkListeners.add(listener);
		if (mApkStatus == STATUS_NONE) {
			mApkStatus = STATUS_APK_LOADING;
			loadApks();
		}
	}

	public void removeApkLoadListener(OnApkLoaderListener listener) {
		mApkListeners.remove(listener);
	}

	/** The file is gone: it leaves the list and the listeners hear of it. */
	public void removeApkFile(ApkFileItem item) {
		mApks.remove(item);
		// The loop runs over a copy, so a listener may remove itself while being notified.
		for (OnApkLoaderListener listener : new ArrayList<OnApkLoaderListener>(mApkListeners)) {
			listener.onApkRemoved(item);
		}
	}

	private void loadApps() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<App> apps = new ArrayList<App>();
				try {
					PackageManager pm = mContext.getPackageManager();
					for (PackageInfo info : pm.getInstalledPackages(PackageManager.MATCH_DISABLED_COMPONENTS)) {
						// Packages without ApplicationInfo, and this app itself, are left out.
						if (info.applicationInfo != null && !info.packageName.equals(mContext.getPackageName())) {
							apps.add(new App(pm, info));
						}
					}
				} catch (final Exception e) {
					// The error also marks the load done, so later listeners don't start another
					// load.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAppStatus = STATUS_APP_DONE;
							for (OnAppLoaderListener listener : new ArrayList<OnAppLoaderListener>(mAppListeners)) {
								listener.onAppLoadError(String.valueOf(e.getMessage()));
							}
						}
					});
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						for (App app : apps) {
							// System apps are added before the listeners hear of them. User apps
							// are added afterwards, and only if no listener's adapter already put
							// them in the shared list.
							ArrayList<App> list = app.isSystemApp() ? mSysApps : mUserApps;
							if (app.isSystemApp()) {
								list.add(app);
							}
							for (OnAppLoaderListener listener : new ArrayList<OnAppLoaderListener>(mAppListeners)) {
								listener.onAppAdded(app);
							}
							if (!list.contains(app)) {
								list.add(app);
							}
						}
						mAppStatus = STATUS_APP_DONE;
						for (OnAppLoaderListener listener : new ArrayList<OnAppLoaderListener>(mAppListeners)) {
							listener.onAppLoaded();
						}
					}
				});
			}
		}).start();
	}

	private void loadApks() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ApkFileItem> items = new ArrayList<ApkFileItem>();
				// The whole external storage is scanned recursively on this thread.
				findApks(Environment.getExternalStorageDirectory(), items);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						for (ApkFileItem item : items) {
							for (OnApkLoaderListener listener : new ArrayList<OnApkLoaderListener>(mApkListeners)) {
								listener.onApkAdded(item);
							}
							if (!mApks.contains(item)) {
								mApks.add(item);
							}
							// markBackup only sees user apps loaded so far. An APK listed before
							// the app load finishes marks nothing.
							markBackup(item);
						}
						mApkStatus = STATUS_APK_DONE;
						for (OnApkLoaderListener listener : new ArrayList<OnApkLoaderListener>(mApkListeners)) {
							listener.onApkLoaded();
						}
					}
				});
			}
		}).start();
	}

	private void findApks(File folder, ArrayList<ApkFileItem> items) {
		// listFiles is null for an unreadable folder, which ends that branch.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findApks(file, items);
			} else if (file.getName().toLowerCase().endsWith(".apk")) {
				ApkFileItem item = ApkFileItem.create(mContext, file);
				if (item != null) {
					items.add(item);
				}
			}
		}
	}

	/** An app whose APK lies on the storage is backed up. */
	private void markBackup(ApkFileItem item) {
		// Only user apps are marked; system apps never get STATE_BACKUP here.
		for (App app : mUserApps) {
			if (app.getPackage().equals(item.getPkg())) {
				app.addState(App.STATE_BACKUP);
			}
		}
	}

	/** Told of the APK files AppMan finds on the storage. */
	public interface OnApkLoaderListener {
		void onApkAdded(ApkFileItem item);

		void onApkChanged(ApkFileItem item);

		void onApkLoaded();

		void onApkRemoved(ApkFileItem item);
	}
}
