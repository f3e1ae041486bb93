package com.mivavan.ru;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

/** Questions about installed packages. */
public class PackageUtil {
	public static boolean hasPackage(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// Only NameNotFoundException means absent; any other exception propagates.
			return false;
		}
	}

	/** Whether the package is an active device administrator, which can't be uninstalled. */
	public static boolean isDeviceAdminEnabled(Context context, String packageName) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// getActiveAdmins returns null when no admin is active, and a missing service is treated
		// the same way.
		List<ComponentName> admins = dpm == null ? null : dpm.getActiveAdmins();
		if (admins != null) {
			for (ComponentName admin : admins) {
				if (admin.getPackageName().equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the system's device administrators screen, where the app can be deactivated. */
	public static void showDeviceAdmin(Activity activity, App app) {
		// This names a component of the stock Settings app. Where it can't be started, the
		// security settings open instead.
		Intent intent = new Intent().setComponent(new ComponentName("com.android.settings",
				"com.android.settings.DeviceAdminSettings"));
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			activity.startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
		}
	}
}
