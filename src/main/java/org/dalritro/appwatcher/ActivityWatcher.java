package org.dalritro.appwatcher;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IActivityWatcher;
import android.content.Context;
import android.util.Log;

/**
 * Receives activity events from the system and forwards them to the
 * registered handler.
 */
public class ActivityWatcher extends IActivityWatcher.Stub {
	/**
	 * Singleton; getInstance checks null outside the lock, so two racing callers can each create
	 * an instance.
	 */
	private static ActivityWatcher mInstance = null;
	WatcherHandler mWatcherHandler = null;

	public interface WatcherHandler {
		public void activityResuming(int pid);

		public void closingSystemDialogs(String reason);
	}

	/**
	 * The context is unused; nothing is kept from it.
	 */
	private ActivityWatcher(Context context) {
	}

	public static ActivityWatcher getInstance(Context context) {
		if (mInstance == null) {
			synchronized (ActivityWatcher.class) {
				mInstance = new ActivityWatcher(context);
			}
		}
		return mInstance;
	}

	/**
	 * Uses hidden framework APIs; any failure, including their absence on a platform version, is
	 * caught and only printed.
	 */
	public static void registerActivityWatcher(Context context,
			WatcherHandler handler) {
		try {
			Log.e("ActivityWatcher", "registerActivityWatcher");
			IActivityManager am = ActivityManagerNative.getDefault();
			ActivityWatcher watcher = ActivityWatcher.getInstance(context);
			// The handler is replaced on each call, so only the latest registered handler receives
			// events.
			watcher.setWatcherHandler(handler);
			// The platform call is looked up by name: platforms that dropped it fail here.
			am.getClass().getMethod("registerActivityWatcher", IActivityWatcher.class).invoke(am, watcher);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Undoes registerActivityWatcher: the handler is dropped and the platform told to stop
	 * calling. Failures are only printed, as there.
	 */
	public static void unregisterActivityWatcher(Context context) {
		try {
			ActivityWatcher watcher = ActivityWatcher.getInstance(context);
			watcher.setWatcherHandler(null);
			IActivityManager am = ActivityManagerNative.getDefault();
			am.getClass().getMethod("unregisterActivityWatcher", IActivityWatcher.class).invoke(am, watcher);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void activityResuming(int pid) {
		if (mWatcherHandler != null)
			mWatcherHandler.activityResuming(pid);
	}

	@Override
	public void closingSystemDialogs(String reason) {
		if (mWatcherHandler != null)
			mWatcherHandler.closingSystemDialogs(reason);
	}

	public void setWatcherHandler(WatcherHandler handler) {
		mWatcherHandler = handler;
	}

}
