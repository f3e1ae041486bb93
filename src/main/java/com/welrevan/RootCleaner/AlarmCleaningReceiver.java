package com.welrevan.RootCleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The scheduled cleaning: cleans the enabled categories in the background, as the Cleaner screen
 * does with every item checked, and stores the time it ran for BootReceiver.
 */
public class AlarmCleaningReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		// goAsync keeps the broadcast alive after onReceive returns, so the cleaning can run on
		// its own thread.
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					clean(appContext);
					// The time of day after cleaning, hour 0 to 23 and minute, for BootReceiver.
					Calendar calendar = Calendar.getInstance();
					PreferenceManager.getDefaultSharedPreferences(appContext).edit()
							.putInt("scheduler_last_time_hour", calendar.get(Calendar.HOUR_OF_DAY))
							.putInt("scheduler_last_time_minute", calendar.get(Calendar.MINUTE)).commit();
				} finally {
					// Finished even when cleaning throws; otherwise the broadcast stays pending.
					pendingResult.finish();
				}
			}
		}).start();
	}

	/** Restarts the killable processes and removes the junk paths of the enabled categories. */
	static void clean(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Cleaner cleaner = new Cleaner(context);
		// /system is made writable for this run and set back to read-only at the end.
		cleaner.runCommand("mount -o remount,rw /system");
		if (prefs.getBoolean("clean_memory", true)) {
			for (String process : cleaner.getKillableProcesses()) {
				cleaner.restartApp(process);
			}
		}
		for (String path : findJunk(cleaner, prefs)) {
			cleaner.deletePath(path);
		}
		cleaner.runCommand("mount -o remount,ro /system");
	}

	/** The paths that a scan of the enabled categories lists, memory aside. */
	static ArrayList<String> findJunk(Cleaner cleaner, SharedPreferences prefs) {
		ArrayList<File> roots = new ArrayList<File>();
		roots.add(Environment.getExternalStorageDirectory());
		// The external card is scanned only when it is enabled and a location is set.
		if (prefs.getBoolean("clean_ext_sdcard", false) && !prefs.getString("ext_sd_location", "").equals("")) {
			roots.add(new File(prefs.getString("ext_sd_location", "")));
		}
		ArrayList<String> junk = new ArrayList<String>();
		for (File root : roots) {
			if (prefs.getBoolean("clean_empty_folders", true)) {
				junk.addAll(cleaner.findEmptyDirectories(root));
			}
			if (prefs.getBoolean("clean_dormant_folders", true)) {
				junk.addAll(cleaner.getAndroidDataDirs(root));
			}
			if (prefs.getBoolean("clean_temporary_files", true)) {
				junk.addAll(cleaner.getTmpFiles(root));
			}
			if (prefs.getBoolean("clean_log_files", true)) {
				junk.addAll(cleaner.getLogFiles(root));
			}
			if (prefs.getBoolean("clean_recovery_files", true)) {
				junk.addAll(cleaner.getLostDirFiles(root));
			}
			if (prefs.getBoolean("clean_gallery_thumbnails", true)) {
				junk.addAll(cleaner.getThumbnailFiles(root));
			}
		}
		// These categories are scanned once, not once per root.
		if (prefs.getBoolean("clean_leftovers", true)) {
			junk.addAll(cleaner.getSystemLogFiles());
		}
		if (prefs.getBoolean("clean_init_d", true)) {
			junk.addAll(cleaner.getInitScripts());
		}
		if (prefs.getBoolean("clean_app_cache", true)) {
			junk.addAll(cleaner.getAppCacheDirs());
		}
		return junk;
	}
}
