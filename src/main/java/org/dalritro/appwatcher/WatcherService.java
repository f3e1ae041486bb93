/*
 * Keeps a static list of package names to watch, starting this service when one is added and
 * stopping it once the list is empty. ACTION_START registers an ActivityWatcher with a new
 * AppWatcherHandler; ACTION_STOP stops the service, and onDestroy unregisters the watcher. Other
 * classes read and change the list through the static methods.
 */
package org.dalritro.appwatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Watcher Service to add or remove watching package and
 * also handle start/stop watching via intent action.
 */
public class WatcherService extends Service {

	/**
	 * Duplicates are allowed; remove takes out only the first matching entry.
	 */
	private static ArrayList mPackageToWatch = new ArrayList();

	public static String ACTION_START = "org.dalritro.appwatcher.start";
	public static String ACTION_STOP = "org.dalritro.appwatcher.stop";
	
	/**
	 * Every add sends a start command, so a running service registers again with a fresh handler.
	 */
	public static void addPackageToWatcher(Context context, String pkg) {
		mPackageToWatch.add(pkg);

		startWatcherSerice(context);
	}

	public static ArrayList getPackageToWatch() {
		return mPackageToWatch;
	}

	public static void removePackageToWatcher(Context context, String pkg) {
		mPackageToWatch.remove(pkg);
		// A stop is requested only when the last entry leaves.
		if (mPackageToWatch.size() == 0) {
			stopWatcherSerice(context);
		}
	}

	public static void startWatcherSerice(Context context) {
		context.startService(new Intent(context, WatcherService.class)
				.setAction(ACTION_START));
	}

	/**
	 * Stopping goes through startService with ACTION_STOP, so the running service stops itself.
	 */
	public static void stopWatcherSerice(Context context) {
		context.startService(new Intent(context, WatcherService.class)
				.setAction(ACTION_STOP));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_START.equals(action)) {
				ActivityWatcher.registerActivityWatcher(WatcherService.this,
						new AppWatcherHandler(WatcherService.this));
			} else if (ACTION_STOP.equals(action)) {
				stopSelf();
			}
		}
		// START_STICKY restarts may deliver a null intent, which the check above ignores.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		ActivityWatcher.unregisterActivityWatcher(this);
		super.onDestroy();
	}

}
