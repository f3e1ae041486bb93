package net.norvatra.basicsdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import net.norvatra.basicsdk.util.DebugFlags;

public class SRProcess extends Service {

	Thread keepAliveThread;
	private ScreenReceiver screenReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		keepAliveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends when onDestroy interrupts it.
				while (true)
					try {
						Thread.sleep(200000);
					} catch (InterruptedException e) {

						return;
					}

			}
		});

		keepAliveThread.start();

		IntentFilter ifs = new IntentFilter();
		ifs.addAction(Intent.ACTION_SCREEN_ON);
		ifs.addAction(Intent.ACTION_SCREEN_OFF);

		if (DebugFlags.isDebugLoggingEnabled()) {
			Log.d("SRProcess", "going to call register receiver");
		}
		// Screen on/off can only be received by a receiver registered at runtime, so it is done
		// here rather than in the manifest.
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, ifs);

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		keepAliveThread.interrupt();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {

		// schedule a broadcast shortly after the task is removed
		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent restartServiceIntent = new Intent(this, AlarmReceiver.class);

		PendingIntent restartServicePendingIntent = PendingIntent.getBroadcast(this, 0, restartServiceIntent, 0);
		// ELAPSED_REALTIME_WAKEUP fires one second after removal, even if the device is asleep.
		alarmService.set(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 1000,
				restartServicePendingIntent);

		super.onTaskRemoved(rootIntent);
	}

}
