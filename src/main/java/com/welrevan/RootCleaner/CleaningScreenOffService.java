package com.welrevan.RootCleaner;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Cleans once the screen has been off for scheduler_screen_off_time minutes; the screen coming on
 * before then calls it off. With the setting at 0 the service stops.
 */
public class CleaningScreenOffService extends Service {
	private final Handler handler = new Handler();
	/**
	 * The handler posts on the thread that created the service, so the clean is moved to a thread
	 * of its own.
	 */
	private final Runnable cleanRunnable = new Runnable() {
		@Override
		public void run() {
			final Context appContext = getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					AlarmCleaningReceiver.clean(appContext);
				}
			}).start();
		}
	};
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every screen event first calls off a pending clean. Screen on does nothing more.
			handler.removeCallbacks(cleanRunnable);
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				int minutes = PreferenceManager.getDefaultSharedPreferences(context)
						.getInt("scheduler_screen_off_time", 0);
				// A setting of 0 means no screen-off cleaning, so the service stops itself.
				if (minutes == 0) {
					stopSelf();
				} else {
					// Minutes to milliseconds: 5 gives 300000.
					handler.postDelayed(cleanRunnable, minutes * 60 * 1000L);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to restart the service if it is killed, so the screen receiver is
		// registered again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The pending clean is dropped before the receiver goes, so no clean starts after the
		// service is destroyed.
		handler.removeCallbacks(cleanRunnable);
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
