package com.welrevan.RootCleaner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * The daytime scan: scans the enabled categories in the background and posts a notification
 * saying how many items were found; tapping it opens the app.
 */
public class AlarmScanningReceiver extends BroadcastReceiver {
	static final int NOTIFICATION_ID = 12;
	private static final String CHANNEL_ID = "scan";

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		// goAsync keeps the broadcast alive while the scan runs on its own thread. The finish in
		// the finally releases it even when the scan throws.
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
					Cleaner cleaner = new Cleaner(appContext);
					// found is the number of junk items. With clean_memory on, which is the
					// default when unset, the killable processes are added to it.
					int found = AlarmCleaningReceiver.findJunk(cleaner, prefs).size();
					if (prefs.getBoolean("clean_memory", true)) {
						found += cleaner.getKillableProcesses().size();
					}
					notifyFound(appContext, found);
				} finally {
					pendingResult.finish();
				}
			}
		}).start();
	}

	private static void notifyFound(Context context, int found) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification needs a channel. Creating the channel on every scan reuses
		// the one with the same id.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.clean_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.scan_notification, found))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// With a fixed id, each scan replaces the notification of the one before.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
