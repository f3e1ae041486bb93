package com.welrevan.RootCleaner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Reads the installed apps' labels, frozen ones marked " (frozen)", hands them to
 * AppsListFragment and opens MainFragmentActivity.
 */
public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> nonSystemApps = new ArrayList<String>();
		ArrayList<String> systemApps = new ArrayList<String>();
		PackageManager pm = getPackageManager();
		// Frozen apps are marked in the label, so the same app can appear with a different text
		// than when it runs.
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			String label = app.loadLabel(pm).toString();
			if (!app.enabled) {
				label = label + " (" + getString(R.string.frozen) + ")";
			}
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				systemApps.add(label);
			} else {
				nonSystemApps.add(label);
			}
		}
		// The lists are handed over before MainFragmentActivity starts, so its fragment can read
		// them.
		AppsListFragment.allApps(nonSystemApps, systemApps);
		startActivity(new Intent(this, MainFragmentActivity.class));
		// Finished so that Back from the list does not come back to this empty screen.
		finish();
	}
}
