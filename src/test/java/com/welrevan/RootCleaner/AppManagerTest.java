package com.welrevan.RootCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app manager through MainActivity's drawer. Each test clears Device first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.clear();
	}

	private void openAppManager() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
		// The pages load only after a delay, and one second of looper time lets it pass.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				// Every test must install com.example.running, because the wait ends only when its
				// row appears.
				return !activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
						.getFragments().isEmpty() && row("com.example.running") != null;
			}
		});
	}

	private View row(String packageName) {
		// Rows carry the tag "relativeLayout1_" followed by the package name.
		return activity.findViewById(R.id.container).findViewWithTag("relativeLayout1_" + packageName);
	}

	/** Picks the row's action, answers Yes and waits for the action's notice. */
	private void runAction(final String packageName, String action, final String notice) throws Exception {
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return row(packageName) != null;
			}
		});
		row(packageName).performClick();
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		// -1 means the action is not offered. If the label appears twice, the last match is used.
		int position = -1;
		for (int i = 0; i < actions.getListView().getAdapter().getCount(); i++) {
			if (action.equals(actions.getListView().getAdapter().getItem(i).toString())) {
				position = i;
			}
		}
		assertTrue(action + " is offered", position >= 0);
		shadowOf(actions).clickOnItem(position);
		// Lets the confirm dialog show before its Yes button is pressed.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return notice.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Lets delayed work from the action run before the next step.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void eachPageListsItsAppsAndAnEmptyPageShowsNA() throws Exception {
		Device.install("com.example.running", "Running One", true, false, "/data/app/running.apk");
		Device.install("com.example.frozen", "Frozen One", false, false, "/data/app/frozen.apk");
		openAppManager();
		// Both apps land in the downloaded map whatever their state, and systemAppsMap stays empty
		// with only these two installed.
		assertTrue(AppManagerChildFragment.downloadedAppsMap.containsKey("Running One"));
		assertTrue(AppManagerChildFragment.downloadedAppsMap.containsKey("Frozen One"));
		assertTrue(AppManagerChildFragment.systemAppsMap.isEmpty());
		assertNotNull(row("com.example.frozen"));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals("Downloaded apps", pager.getAdapter().getPageTitle(0).toString());
		assertEquals("System apps", pager.getAdapter().getPageTitle(1).toString());
		View systemPage = pager.getChildAt(2);
		TextView empty = (TextView) ((android.view.ViewGroup) systemPage.findViewById(R.id.linear_child_app_manager1)).getChildAt(0);
		// The empty system page shows n/a in place of a list.
		assertEquals("n/a", empty.getText().toString());

		// Left within the second before the pages load: nothing loads into them later.
		((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 0, 0);
		// Two seconds are more than the load delay, and the Cleaner title must still be shown.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("Cleaner", activity.getActionBar().getTitle().toString());
	}

	@Test
	public void freezeAndUnfreezeFollowTheAppsState() throws Exception {
		Device.install("com.example.running", "Running One", true, false, "/data/app/running.apk");
		Device.install("com.example.frozen", "Frozen One", false, false, "/data/app/frozen.apk");
		openAppManager();

		runAction("com.example.running", "Freeze", "App frozen");
		assertEquals("pm disable com.example.running\n", Device.log());
		assertTrue(AppManagerChildFragment.downloadedAppsMap.get("Running One").enabled);

		runAction("com.example.frozen", "Unfreeze", "App unfrozen");
		// Each action adds exactly one pm line to the log.
		assertEquals("pm disable com.example.running\npm enable com.example.frozen\n", Device.log());
		// The rebuilt screen offers the other action now.
		runAction("com.example.frozen", "Freeze", "App frozen");
		assertTrue(Device.log().endsWith("pm disable com.example.frozen\n"));
	}

	@Test
	public void clearDataAndUninstallADownloadedApp() throws Exception {
		Device.install("com.example.running", "Running One", true, false, "/data/app/running.apk");
		openAppManager();
		runAction("com.example.running", "Clear data", "Data cleared");
		assertEquals("pm clear com.example.running\n", Device.log());

		runAction("com.example.running", "Uninstall", "App uninstalled");
		// After uninstall, the row and the map entry are both gone.
		assertEquals("pm clear com.example.running\npm uninstall com.example.running\n", Device.log());
		assertNull(row("com.example.running"));
		assertFalse(AppManagerChildFragment.downloadedAppsMap.containsKey("Running One"));
	}

	@Test
	public void uninstallingASystemAppRemovesItsFilesOnARemountedSystem() throws Exception {
		Device.install("com.example.running", "Running One", true, false, "/data/app/running.apk");
		Device.install("com.example.bloat", "Bloat", true, true, "/system/app/Bloat.apk");
		File apk = Device.touch(Device.file("/system/app/Bloat.apk"));
		File data = Device.touch(Device.file("/data/data/com.example.bloat/shared_prefs/a.xml"));
		openAppManager();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		runAction("com.example.bloat", "Uninstall", "App uninstalled");
		// Only the remount to read-write and back to read-only is logged. The files are deleted
		// between the two.
		assertEquals("mount -o remount,rw /system\nmount -o remount,ro /system\n", Device.log());
		assertFalse(apk.exists());
		// The app's whole /data/data folder goes, not just the one file.
		assertFalse(data.getParentFile().getParentFile().exists());
		assertNull(row("com.example.bloat"));
	}
}
