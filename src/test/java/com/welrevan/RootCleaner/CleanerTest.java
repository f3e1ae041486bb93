package com.welrevan.RootCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test starts from an emptied device folder and emptied external storage, with a home
 * launcher registered.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanerTest {
	private Context context;
	private File storage;

	@Before
	public void setUp() throws Exception {
		// Clearing first makes Device.log() hold only the commands this test causes.
		Device.clear();
		context = RuntimeEnvironment.getApplication();
		storage = Device.storage();
		// The launcher must be registered before the activity starts: it appears in the ps listing
		// below and must stay out of the scan result.
		Device.addLauncher(context);
	}

	private static File make(File file, boolean directory) throws Exception {
		if (directory) {
			file.mkdirs();
		} else {
			// touch also creates the missing parent folders, so nested paths need no separate
			// mkdirs.
			Device.touch(file);
		}
		return file;
	}

	private MainActivity startCleaner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs posted work so the screen is settled before the test reads it.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Collects depth first in view order, which follows the categories, so callers sort before
	 * comparing.
	 */
	private static void collect(View view, ArrayList<CheckBox> boxes) {
		if (view instanceof CheckBox) {
			boxes.add((CheckBox) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), boxes);
			}
		}
	}

	private static ArrayList<CheckBox> boxes(MainActivity activity) {
		ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();
		collect(activity.findViewById(R.id.linear_cleaning1), boxes);
		return boxes;
	}

	@Test
	public void scanListsTheJunkAndCleanRemovesTheCheckedItems() throws Exception {
		// Each junk kind appears once, next to near misses that must survive: keep.log through the
		// exceptions file, com.example.kept through its /data/data folder, and photo.jpg as
		// ordinary content.
		File emptyFolder = make(new File(storage, "Music/empty"), true);
		File nestedTmp = make(new File(storage, "Download/old/part.tmp"), false);
		File tmp = make(new File(storage, "cache.tmp"), false);
		File log = make(new File(storage, "Documents/app.log"), false);
		File exceptedLog = make(new File(storage, "keep.log"), false);
		File lost = make(new File(storage, "LOST.DIR/0001"), false);
		File thumb = make(new File(storage, "DCIM/.thumbnails/1.jpg"), false);
		// Two getParentFile calls give the package folder under Android/data. That folder is both
		// the listed item and what gets deleted.
		File gone = make(new File(storage, "Android/data/com.example.gone/files/a.dat"), false).getParentFile().getParentFile();
		File installed = make(new File(storage, "Android/data/com.example.kept/files/b.dat"), false).getParentFile().getParentFile();
		make(new File(storage, "photo.jpg"), false);
		File anr = make(Device.file("/data/anr/traces.txt"), false);
		File initD = make(Device.file("/system/etc/init.d/99scheduler"), false);
		File otherInitD = make(Device.file("/system/etc/init.d/00banner"), false);
		// With this folder the kept package counts as installed, so its Android/data folder is not
		// listed. The gone package has no such folder and is listed.
		make(Device.file("/data/data/com.example.kept"), true);
		// For app caches the listed item is the cache folder, and cache, Cache and CACHE are all
		// expected to match.
		File mailCache = make(Device.file("/data/data/com.example.mail/cache/a.bin"), false).getParentFile();
		File webCache = make(Device.file("/data/data/com.example.web/app_webview/Cache/b.bin"), false).getParentFile();
		File uncheckedCache = make(Device.file("/data/data/com.example.maps/CACHE/c.bin"), false).getParentFile();
		// The cleaner's own cache and a plain file named cache are not in the expected list and
		// must survive.
		File ownCache = make(Device.file("/data/data/com.welrevan.RootCleaner/cache/d.bin"), false);
		File plainFile = make(Device.file("/data/data/com.example.notes/cache"), false);
		// One absolute path per line. A listed path is skipped by the scan.
		FileOutputStream exceptions = context.openFileOutput("exceptions.txt", Context.MODE_PRIVATE);
		exceptions.write((exceptedLog.getAbsolutePath() + "\n").getBytes());
		exceptions.close();
		// Package rows become items. Root's /init is not listed and the launcher is spared. The
		// stateless row, which has no state column, is still listed.
		FileOutputStream ps = new FileOutputStream(Device.file("ps"));
		ps.write(("USER     PID   PPID  VSIZE  RSS     WCHAN    PC         NAME\n"
				+ "root      1     0     1000   100   ffffffff 00000000 S /init\n"
				+ "u0_a12    812   200   90000  9000  ffffffff 00000000 S com.example.music\n"
				+ "u0_a13    813   200   90000  9000  ffffffff 00000000 S com.example.launcher\n"
				+ "u0_a14    814   200   90000  9000  ffffffff 00000000 com.example.stateless\n"
				+ "u0_a15    815   200   90000  9000  ffffffff 00000000 S com.example.video\n").getBytes());
		ps.close();

		final MainActivity activity = startCleaner();
		final TextView button = (TextView) activity.findViewById(R.id.text_cleaning_button1);
		// The label carries the state: SCAN before a scan, CLEAN once items are listed.
		assertEquals("SCAN", button.getText().toString());
		activity.findViewById(R.id.relative_cleaning_button1).performClick();
		// Waits on the label instead of assuming when the scan ends.
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return button.getText().toString().equals("CLEAN");
			}
		});
		assertEquals("Successfully scanned", ShadowToast.getTextOfLatestToast());

		ArrayList<String> listed = new ArrayList<String>();
		for (CheckBox box : boxes(activity)) {
			// Every listed item starts checked.
			assertTrue(box.isChecked());
			listed.add(box.getText().toString());
		}
		Collections.sort(listed);
		ArrayList<String> junk = new ArrayList<String>();
		for (File file : new File[] { emptyFolder, nestedTmp, tmp, log, lost, thumb, gone }) {
			junk.add(file.getAbsolutePath());
		}
		junk.add("/data/anr/traces.txt");
		junk.add("/system/etc/init.d/99scheduler");
		junk.add("com.example.music");
		junk.add("com.example.stateless");
		junk.add("com.example.video");
		junk.add("/data/data/com.example.mail/cache");
		junk.add("/data/data/com.example.web/app_webview/Cache");
		junk.add("/data/data/com.example.maps/CACHE");
		Collections.sort(junk);
		assertEquals(junk, listed);

		// Unchecking tmp and the maps cache shows that unchecked items survive a clean.
		for (CheckBox box : boxes(activity)) {
			if (box.getText().toString().equals(tmp.getAbsolutePath())
					|| box.getText().toString().equals("/data/data/com.example.maps/CACHE")) {
				box.setChecked(false);
			}
		}
		// A finished clean swaps the fragment in the container, and the test waits for that swap.
		final Object oldScreen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		activity.findViewById(R.id.relative_cleaning_button1).performClick();
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentById(R.id.container) != oldScreen;
			}
		});
		assertEquals("Successfully cleaned", ShadowToast.getTextOfLatestToast());
		assertNotSame(oldScreen, activity.getSupportFragmentManager().findFragmentById(R.id.container));

		assertTrue(tmp.exists());
		assertTrue(exceptedLog.exists());
		assertTrue(installed.exists());
		assertTrue(otherInitD.exists());
		// isFile checks that the file named cache was neither removed nor turned into a folder.
		assertTrue(uncheckedCache.exists() && ownCache.exists() && plainFile.isFile());
		for (File file : new File[] { emptyFolder, nestedTmp, log, lost, thumb, gone, anr, initD, mailCache, webCache }) {
			assertFalse(file + " is left", file.exists());
		}
		// Removing the init.d script needs /system writable. The log must end with remount ro so
		// /system is left read-only.
		assertTrue(Device.log().contains("mount -o remount,rw /system\n"));
		assertTrue(Device.log().endsWith("mount -o remount,ro /system\n"));
	}

	@Test
	public void aCategoryHeaderFoldsItsItems() throws Exception {
		MainActivity activity = startCleaner();
		View content = activity.findViewById(R.id.linear_cleaning1).findViewWithTag("linear_content_clean_memory");
		// The header is taken to be the sibling just before the content, which relies on layout
		// order.
		View header = ((ViewGroup) content.getParent()).getChildAt(((ViewGroup) content.getParent()).indexOfChild(content) - 1);
		assertEquals(View.GONE, content.getVisibility());
		header.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		header.performClick();
		assertEquals(View.GONE, content.getVisibility());
	}

	@Test
	public void withEveryCategoryOffTheButtonAsksForOne() throws Exception {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// With all ten category keys off, the scan must not start.
		for (String key : new String[] { "clean_memory", "clean_empty_folders", "clean_dormant_folders",
				"clean_temporary_files", "clean_log_files", "clean_leftovers", "clean_init_d",
				"clean_recovery_files", "clean_gallery_thumbnails", "clean_app_cache" }) {
			editor.putBoolean(key, false);
		}
		editor.commit();
		MainActivity activity = startCleaner();
		activity.findViewById(R.id.relative_cleaning_button1).performClick();
		// No scan starts, so a single idle is enough and the label stays SCAN.
		ShadowLooper.idleMainLooper();
		assertEquals("You have to enable at least one item in the settings", ShadowToast.getTextOfLatestToast());
		assertEquals("SCAN", ((TextView) activity.findViewById(R.id.text_cleaning_button1)).getText().toString());
	}

	@Test
	public void theRecommendedPageLocksTheDrawerAndHomeLeadsBack() {
		MainActivity activity = startCleaner();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		View indicator = activity.findViewById(R.id.indicator);
		// Cleared so the check below sees only the invalidation caused by the page change.
		shadowOf(indicator).clearWasInvalidated();
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(indicator).wasInvalidated());
		assertEquals("Recommended apps", activity.getActionBar().getTitle().toString());
		// The recommended page locks the drawer closed. Home goes back to page 0, which unlocks
		// it.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(activity.findViewById(R.id.drawer_list)));

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		ShadowLooper.idleMainLooper();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Cleaner", activity.getActionBar().getTitle().toString());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(activity.findViewById(R.id.drawer_list)));
	}

	@Test
	public void withoutRecommendedAppsThePagerHoldsOnePage() {
		// With recommended apps off there is one page and the indicator is hidden.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_recommended_apps", false).commit();
		MainActivity activity = startCleaner();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.indicator).getVisibility());
	}
}
