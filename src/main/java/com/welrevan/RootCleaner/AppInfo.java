package com.welrevan.RootCleaner;

import android.graphics.drawable.Drawable;

/**
 * One row of the app manager. enabled tells which action the row offers: true for an app that is
 * frozen now (offered "Unfreeze", which runs pm enable), false for one that runs (offered
 * "Freeze").
 */
public class AppInfo {
	public String packageName;
	public String label;
	/**
	 * True means the app is frozen now. MainActivity fills it with the inverse of
	 * ApplicationInfo.enabled.
	 */
	public boolean enabled;
	public Drawable icon;

	public AppInfo(String packageName, String label, boolean enabled, Drawable icon) {
		this.packageName = packageName;
		this.label = label;
		this.enabled = enabled;
		this.icon = icon;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
