package net.norvatra.basicsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

public class InstalledAppsMonitor extends BroadcastReceiver {

	Context context;

	private PackageManager packageManager;
	private SharedPreferences prefs;

	public InstalledAppsMonitor() {
	}

	public InstalledAppsMonitor(Context context,
			TriggersMonitorService triggerService) {

		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		packageManager = context.getPackageManager();
		List<ApplicationInfo> packageList = packageManager
				.getInstalledApplications(0);

		// The "firstTime" flag is committed as false before the loop, so this branch runs once per
		// install of the preferences.
		if (prefs.getBoolean("firstTime", true)) {

			SharedPreferences.Editor preferencesEditor = prefs.edit();
			preferencesEditor.putBoolean("firstTime", false);
			preferencesEditor.commit();

			for (ApplicationInfo packageInfo : packageList) {
			}

		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("Trigger600", intent.getDataString());
		// The data string has the form "package:<name>", so splitting on ':' puts the package name
		// at index 1.
		String[] pkgStr = intent.getDataString().split(":");
		if (pkgStr.length > 0) {
			String packageName = pkgStr[1];
			AppEvent.AppEventType type = null;

			// Any action other than ACTION_PACKAGE_REMOVED is treated as an install.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				type = AppEvent.AppEventType.REMOVED;
				Log.d("Trigger600", "app removed " + packageName);
			} else {
				Log.d("Trigger600", "app added " + packageName);
				type = AppEvent.AppEventType.INSTALLED;
			}

			// Events are dropped if the service is not running; nothing is queued.
			if (TriggersMonitorService.getInstance() != null) {

				AppEvent appEvent = new AppEvent(packageName,
						AppEvent.EventSource.APP, type);
				TriggersMonitorService.getInstance().dispatchEvent(appEvent);

			}

		}

	}
}
