package org.dalritro.appwatcher;

import android.content.pm.PackageManager;

import com.welrevan.RootCleaner.Device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** The package manager answers with the device's package state, which `pm enable/disable` keep. */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class DevicePackageState extends ShadowApplicationPackageManager {
	/**
	 * A package is disabled exactly when Device holds its file under /data/system/disabled. Every
	 * other package, known or not, reads as enabled.
	 */
	@Implementation
	@Override
	protected int getApplicationEnabledSetting(String packageName) {
		return Device.file("/data/system/disabled/" + packageName).exists()
				? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}
}
