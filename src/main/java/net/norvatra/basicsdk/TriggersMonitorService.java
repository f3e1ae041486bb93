package net.norvatra.basicsdk;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import net.norvatra.basicsdk.logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the triggers (boot, app installs and removals, screen off and on) and keeps them in
 * the order they came. On creation it registers InstalledAppsMonitor for package changes and
 * starts SRProcess, which reports the screen state.
 */
public class TriggersMonitorService extends Service {
	private static final String TAG = "TriggersMonitorService";
	/**
	 * Set at the end of onCreate, after the receiver is registered. Cleared first in onDestroy. It
	 * is null while the service is not running.
	 */
	private static TriggersMonitorService instance;
	private InstalledAppsMonitor installedAppsMonitor;
	final List<String> triggers = new ArrayList<String>();

	public static TriggersMonitorService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		installedAppsMonitor = new InstalledAppsMonitor(this, this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI. Without this scheme the filter matches none of
		// them.
		filter.addDataScheme("package");
		registerReceiver(installedAppsMonitor, filter);
		startService(new Intent(this, SRProcess.class));
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to restart the service after a kill, which runs onCreate and registers
		// the receivers again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		instance = null;
		unregisterReceiver(installedAppsMonitor);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void reportBoot() {
		trigger("boot");
	}

	public void dispatchEvent(AppEvent event) {
		trigger(event.toString());
	}

	public void onScreenOff() {
		trigger("screen off");
	}

	public void onScreenOn() {
		trigger("screen on");
	}

	/**
	 * Synchronized on the service, so adds from different threads do not interleave. Code that
	 * reads triggers elsewhere needs the same lock.
	 */
	private synchronized void trigger(String trigger) {
		triggers.add(trigger);
		// Checked first so the message is built only when debug logging is on.
		if (DebugLog.isDebugEnabled()) {
			Log.d(TAG, "trigger: " + trigger);
		}
	}
}
