package com.mivavan.ru.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.ru.AppDetail;
import com.ralrolor.mobihelp.activity.TicketListActivity;
import com.welrevan.RootCleaner.Device;
import com.welrevan.RootCleaner.R;
import com.welrevan.RootCleaner.Ui;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the system-app list, the APK file list and the toolbox screen. Each test
 * starts from a cleared Device and a reset Hosts, so packages left by another test can't show up
 * here.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemApksToolboxTest {
	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.clear();
		Hosts.reset();
	}

	/**
	 * Returns the list only once the empty view's text equals emptyText exactly. A caller passing
	 * any other text waits in vain.
	 */
	private ListView loaded(final FragmentActivity activity, final String emptyText) throws Exception {
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return emptyText.equals(((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
			}
		});
		return (ListView) activity.findViewById(R.id.list);
	}

	@Test
	public void systemAppsListSortAndLeaveOnceGone() throws Exception {
		// Only the three packages with the third flag true are expected in the list, so User
		// checks that the others are left out.
		Hosts.install("com.example.user", "User", false, true, 100, 1);
		Hosts.install("com.android.clock", "Clock", true, true, 1000, 1);
		Hosts.install("com.android.radio", "Radio", true, false, 3000, 1);
		Hosts.install("com.android.books", "Books", true, true, 2000, 1);
		SysAppFragment fragment = new SysAppFragment();
		activity = Hosts.host(fragment);
		ListView list = loaded(activity, "No apps");
		// The default order is by label.
		assertEquals(Arrays.asList("Books", "Clock", "Radio"), Hosts.column(list, R.id.app_name));
		int frozen = activity.getResources().getColor(R.color.bg_app_frozen);
		// Adapter position 3 holds Radio, the third name, so one row comes before the apps. Radio
		// is the only app installed with the fourth flag false, and it alone gets the frozen
		// colour.
		assertEquals(frozen, ((ColorDrawable) list.getAdapter().getView(3, null, list).getBackground()).getColor());

		// The size sort puts the largest first: Radio 3000, Books 2000, Clock 1000.
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_size));
		assertEquals(Arrays.asList("Radio", "Books", "Clock"), Hosts.column(list, R.id.app_name));
		// The state sort keeps Radio, the only frozen app, first. Books and Clock keep their
		// order.
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_state));
		assertEquals(Arrays.asList("Radio", "Books", "Clock"), Hosts.column(list, R.id.app_name));

		// After the size sort, position 2 is Books, because position 1 is Radio.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AppDetail.class.getName(), details.getComponent().getClassName());
		assertEquals("com.android.books", details.getStringExtra("extra_pkg"));
		// The package goes away outside the fragment. Books drops out only because the result
		// callback reloads the list.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.android.books");
		fragment.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("Radio", "Clock"), Hosts.column(list, R.id.app_name));
	}

	/** An APK file made by aapt for the package at the version. */
	private static File apk(String path, String pkg, int versionCode, String label) throws Exception {
		// Each call gets its own folder, named by nanoTime, so a manifest from an earlier call is
		// never reused.
		File work = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apk-" + System.nanoTime());
		work.mkdirs();
		File manifest = new File(work, "AndroidManifest.xml");
		FileOutputStream out = new FileOutputStream(manifest);
		out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"" + versionCode + "\"><application android:label=\"" + label
				+ "\" /></manifest>").getBytes("UTF-8"));
		out.close();
		// The path is relative to external storage. Parent folders are made, so nested paths such
		// as backup/old work.
		File apk = new File(Environment.getExternalStorageDirectory(), path);
		apk.getParentFile().mkdirs();
		// This needs an aapt binary on the PATH and framework resources at that fixed host path. A
		// non-zero exit fails the test.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		return apk;
	}

	@Test
	public void apkFilesShowTheirStateSelectDeleteAndAskForProToInstallAsSystem() throws Exception {
		Hosts.install("com.example.notes", "Notes", false, true, 100, 1);
		// Storage is emptied first, so only the five files made below are listed.
		Device.delete(Environment.getExternalStorageDirectory());
		final File older = apk("Download/notes-1.apk", "com.example.notes", 1, "Notes");
		File current = apk("Download/notes-2.apk", "com.example.notes", 2, "Notes");
		File newer = apk("backup/notes-3.apk", "com.example.notes", 3, "Notes");
		// This file has the same package and version as newer. Exactly one of the two must be
		// picked as redundant, but which one is not fixed.
		final File duplicate = apk("backup/old/notes-3-copy.apk", "com.example.notes", 3, "Notes");
		final File other = apk("Download/maps.apk", "com.example.maps", 7, "Maps");
		InstallerFragment fragment = new InstallerFragment();
		activity = Hosts.host(fragment);
		final ListView list = loaded(activity, "No APK files found");
		// Header rows come before the files and are left out of every count.
		assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			com.mivavan.ru.ApkFileItem item = (com.mivavan.ru.ApkFileItem) list.getAdapter().getItem(i);
			String state = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_state)).getText().toString();
			// Each state is matched by file, not by row, because the row order is not asserted.
			String expected = item.getFile().equals(older) ? "Older" : item.getFile().equals(current) ? "Installed"
					: item.getFile().equals(other) ? "Not installed" : "Newer";
			assertEquals(item.getFile().getName(), expected, state);
		}

		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select_redundant));
		// The delete button turning visible is the sign that the selection has finished.
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.action_delete).getVisibility() == android.view.View.VISIBLE;
			}
		});
		int checked = 0;
		File checkedFile = null;
		for (Object item : fragment.mAm.getApks()) {
			if (((com.mivavan.ru.ApkFileItem) item).isChecked) {
				checked++;
				checkedFile = ((com.mivavan.ru.ApkFileItem) item).getFile();
			}
		}
		assertEquals(1, checked);
		assertTrue(checkedFile.equals(newer) || checkedFile.equals(duplicate));
		final File redundant = checkedFile;

		activity.findViewById(R.id.action_delete).performClick();
		// The confirm dialog must exist before its positive button can be pressed.
		activity.getSupportFragmentManager().executePendingTransactions();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1 files deleted".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Only the picked copy is deleted. The older file, not picked, stays.
		assertFalse(redundant.exists());
		assertTrue(older.exists());
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Nothing is checked after the delete, so the button hides.
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.action_delete).getVisibility());

		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select_old));
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_sys_install));
		assertEquals("This action is in the pro version.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The pro dialog ran no command on the device.
		assertEquals("", Device.log());

		// Rows are found by file because positions shifted after the deletion.
		list.getAdapter().getView(row(list, other), null, list).findViewById(R.id.check).performClick();
		list.performItemClick(list.getAdapter().getView(row(list, older), null, list), row(list, older), 0);
		fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_delete));
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return !older.exists() && list.getAdapter().getCount() - list.getHeaderViewsCount() == 3;
			}
		});
		// The delete from the row menu removes only the older file. The other file stays checked,
		// so the button shows its size alone.
		assertEquals("Delete (" + Formatter.formatFileSize(activity, other.length()) + ")",
				((TextView) activity.findViewById(R.id.action_delete)).getText().toString());
	}

	/**
	 * Finds the adapter position of the file's row, skipping header rows. The test fails if the
	 * file isn't listed.
	 */
	private static int row(ListView list, File file) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (((com.mivavan.ru.ApkFileItem) list.getAdapter().getItem(i)).getFile().equals(file)) {
				return i;
			}
		}
		throw new AssertionError(file + " is not listed");
	}

	@Test
	public void eachToolboxButtonStartsItsIntent() {
		activity = Hosts.host(new ToolBoxFragment());
		// ids and packages are paired by index. Each button must open the store page of the
		// package at the same position.
		int[] ids = { R.id.action_upgrade, R.id.action_lcall, R.id.action_widgets, R.id.action_battey_saver,
				R.id.action_ram_booster, R.id.action_store };
		String[] packages = { "com.welrevan.RootCleaner.pro", "com.droidmate.call", "com.mivavan.widgets",
				"com.rootuninstaller.batrsaver", "com.rootuninstaller.rambooster", "org.dalritro.app.blacklist" };
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals("market://details?id=" + packages[i], market.getDataString());
		}
		// The support button opens the ticket list inside the app instead of a store page.
		activity.findViewById(R.id.action_suport).performClick();
		assertEquals(TicketListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
