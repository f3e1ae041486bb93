package com.welrevan.RootCleaner;

import android.app.ActionBar;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: a navigation drawer with the Cleaner, the App manager and the Settings, each shown in
 * R.id.container. It opens on the Cleaner.
 */
public class MainActivity extends FragmentActivity {
	/** The maker's other apps, keyed by package, from R.array.recommended_apps. */
	public static Map<String, RecommendedApp> juweAppsMap = new LinkedHashMap<String, RecommendedApp>();
	public DrawerLayout drawerLayout;
	public ActionBarDrawerToggle toggle;
	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		loadRecommendedApps();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
				new String[] { getString(R.string.cleaner), getString(R.string.app_manager), getString(R.string.settings) }));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showSection(position);
				drawerLayout.closeDrawer(drawerList);
			}
		});
		toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(toggle);
		// Only on first creation. After a restart the fragment managers bring back the shown
		// screen.
		if (savedInstanceState == null) {
			showSection(0);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synced after onPostCreate, when the drawer's restored state is known, so the indicator
		// matches it.
		toggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button taps that open and close the drawer. Other items go to
		// the default handling.
		return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	public void setActionBarTitle(String title) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
		// Sets both the action bar title and the activity title.
		setTitle(title);
	}

	/** 0 the Cleaner, 1 the App manager, 2 the Settings. */
	void showSection(int position) {
		drawerList.setItemChecked(position, true);
		toggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		// The Settings are a platform fragment and the other screens support fragments: the one
		// not shown leaves the container.
		android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.container);
		// The support transactions below cannot replace a platform fragment, so the Settings are
		// removed whenever another section opens.
		if (settings != null && position != 2) {
			getFragmentManager().beginTransaction().remove(settings).commit();
		}
		if (position == 0) {
			setActionBarTitle(getString(R.string.cleaner));
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, new CleanerParentFragment(), "CleaningParentFragment").commit();
		} else if (position == 1) {
			setActionBarTitle(getString(R.string.app_manager));
			// The maps are refilled each time the App manager opens, before its fragment is made.
			loadAppsMaps();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, new AppManagerParentFragment(), "AppManagerParentFragment").commit();
		} else if (position == 2) {
			setActionBarTitle(getString(R.string.settings));
			// For the same reason, the support fragment shown is removed before the platform
			// fragment is put in.
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
			if (shown != null) {
				getSupportFragmentManager().beginTransaction().remove(shown).commit();
			}
			getFragmentManager().beginTransaction().replace(R.id.container, new SettingsPreferenceFragment()).commit();
		}
	}

	private void loadRecommendedApps() {
		// The map is static and outlives the activity, so it is emptied before each load.
		juweAppsMap.clear();
		for (String entry : getResources().getStringArray(R.array.recommended_apps)) {
			// Each entry is "package|title|description|icon". The pipe is escaped because split
			// takes a regular expression. An entry with fewer than four fields throws.
			String[] fields = entry.split("\\|");
			juweAppsMap.put(fields[0], new RecommendedApp(isInstalled(fields[0]), fields[1], fields[2], fields[3]));
		}
	}

	private boolean isInstalled(String packageName) {
		try {
			// NameNotFoundException means the package is not installed.
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Fills the app manager's shared maps, keyed by label, from the installed apps. */
	private void loadAppsMaps() {
		// Both maps are emptied first, so apps removed since the last load drop out.
		AppManagerChildFragment.downloadedAppsMap.clear();
		AppManagerChildFragment.systemAppsMap.clear();
		PackageManager pm = getPackageManager();
		// MATCH_DISABLED_COMPONENTS includes disabled (frozen) apps, so they can be unfrozen here.
		for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS)) {
			String label = info.loadLabel(pm).toString();
			AppInfo app = new AppInfo(info.packageName, label, !info.enabled, info.loadIcon(pm));
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				// Both maps are keyed by label. Of two apps with the same label, only the last one
				// read is kept.
				AppManagerChildFragment.systemAppsMap.put(label, app);
			} else {
				AppManagerChildFragment.downloadedAppsMap.put(label, app);
			}
		}
	}
}
