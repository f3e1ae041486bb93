package org.dalritro.appwatcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.stericson.RootTools.RootTools;

import com.mivavan.ru.CmdUtil;

public class AppUtil {
	/**
	 * launch application having given package name.
	 * 
	 * @param pkg
	 *            package name to launch
	 * @return error code indicating error
	 */
	public static int lauchPackage(Context context, String pkg) {
		int res = 0; // no problem
		try {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(pkg);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			res = 1; // launch failed
		}
		return res;
	}

	/**
	 * process application launch, enabling the package first when it is
	 * disabled.
	 * 
	 * @param pkg
	 *            package name to launch
	 * @return error code indicating error. 0 for success
	 */
	public static int onLaunch(Context context, String pkg) {
		int res = 0; // no problem

		CmdUtil cu = new CmdUtil(context);
		int disableStatus;
		try {
			disableStatus = context.getPackageManager()
					.getApplicationEnabledSetting(pkg);
		} catch (IllegalArgumentException e) {
			return 1; // not installed, so it cannot be launched
		}
		if (disableStatus == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) { // disabled
			// package
			if (RootTools.isAccessGiven()) {
				try {
					// enable package
					cu.enable(pkg);
				} catch (Throwable t) {
					t.printStackTrace();
				}

				// Re-read rather than trusting cu.enable(), whose errors are only printed.
				disableStatus = context.getPackageManager()
						.getApplicationEnabledSetting(pkg);
				if (disableStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
					// enabled, so watch it to disable it again later
					WatcherService.addPackageToWatcher(context, pkg);
					res = lauchPackage(context, pkg);
					if (res != 0)
						WatcherService.removePackageToWatcher(context, pkg);
				} else {
					res = 2; // could not enable
				}
			} else {
				res = 3;
			}
		} else {
			res = lauchPackage(context, pkg);
		}

		return res;
	}
}
