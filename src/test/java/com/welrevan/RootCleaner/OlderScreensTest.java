package com.welrevan.RootCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The older version's screens, hosted as that version did. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
	private Application context;
	private File storage;

	@Before
	public void setUp() throws Exception {
		Device.clear();
		context = RuntimeEnvironment.getApplication();
		Device.addLauncher(context);
		storage = Device.storage();
	}

	/**
	 * Hosts the fragment in a plain FragmentActivity. executePendingTransactions makes its views
	 * exist before findViewById.
	 */
	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	@Test
	public void quickCleanRemovesJunkAndWritesItsLog() throws Exception {
		final File junk = new File(storage, "Download/old.tmp");
		Device.touch(junk);
		FragmentActivity activity = host(new MainFragment());
		activity.findViewById(R.id.btn_quick_clean).performClick();
		// Quick clean is confirmed with the neutral button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return "Cleaned".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(junk.exists());
		String log = PreferenceManager.getDefaultSharedPreferences(context).getString("quick_cleaning_log", "");
		assertTrue(log, log.startsWith("Last quick cleaning: "));
		// Each removed file is logged as "Deleted file: <path>" followed by a newline.
		assertTrue(log, log.contains("Deleted file: " + junk + "\n"));
		assertTrue(Device.log().contains("killall com.android.systemui\n"));
	}

	@Test
	public void fullCleanAsksThenCleansRemountsAndReboots() throws Exception {
		Device.touch(Device.file("/data/dalvik-cache/boot.oat"));
		FragmentActivity activity = host(new MainFragment());
		activity.findViewById(R.id.btn_full_clean).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Device.log().endsWith("reboot\n");
			}
		});
		// reboot comes last, right after /system is remounted read-only.
		assertTrue(Device.log().endsWith("mount -o remount,ro /system\nreboot\n"));
		assertEquals(0, Device.file("/data/dalvik-cache").list().length);
		String log = PreferenceManager.getDefaultSharedPreferences(context).getString("full_cleaning_log", "");
		assertTrue(log, log.startsWith("Last full cleaning: ") && log.contains("Cleaned: dalvik cache\n"));
	}

	private ListView startAppsList() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		// StartActivity forwards to MainFragmentActivity and finishes itself.
		Intent next = shadowOf(start.get()).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.get().isFinishing());
		FragmentActivity list = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		return ((AppsListFragment) list.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Disabled rows are section headers. Column 2 of an app row holds its shown name.
			if (list.getAdapter().isEnabled(i) && name.equals(((android.database.Cursor) list.getAdapter().getItem(i)).getString(2))) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static void pick(ListView list, String name, int action) {
		int position = position(list, name);
		// performItemClick needs a view, so getView builds one for the row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		// In the action dialog, item 0 freezes and item 2 uninstalls. The positive button then
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** English shown in a Czech region: the frozen suffix is the English one. */
	@Test
	@Config(qualifiers = "en-rCZ")
	public void theAppsListFreezesAndUninstallsAFrozenEntry() throws Exception {
		Device.install("com.example.notes", "Notes", true, false, "/data/app/com.example.notes.apk");
		Device.install("com.example.maps", "Maps", false, false, "/data/app/com.example.maps.apk");
		Device.install("com.example.clock", "Clock", true, true, "/data/app/com.example.clock.apk");
		Device.install("com.example.atlas", "Atlas", true, false, "/data/app/com.example.atlas.apk");
		Device.install("com.example.radio", "Radio", false, true, "/system/app/Radio.apk");
		File radio = Device.touch(Device.file("/system/app/Radio.apk"));
		ListView list = startAppsList();
		// Non-system apps come first. The header for system apps sits just above the first system
		// app.
		assertEquals("Non-system apps", list.getAdapter().getItem(0));
		int clock = position(list, "Clock");
		assertEquals("System apps", list.getAdapter().getItem(clock - 1));
		TextView maps = (TextView) list.getAdapter().getView(position(list, "Maps (frozen)"), null, list);
		// A disabled app starts frozen: "(frozen)" suffix and light blue text.
		assertEquals(context.getResources().getColor(R.color.light_blue), maps.getCurrentTextColor());

		pick(list, "Notes", 0);
		// Freezing runs pm disable and relabels the entry without reloading the list.
		assertEquals("pm disable com.example.notes\n", Device.log());
		TextView notes = (TextView) list.getAdapter().getView(position(list, "Notes (frozen)"), null, list);
		assertEquals(context.getResources().getColor(R.color.light_blue), notes.getCurrentTextColor());

		pick(list, "Maps (frozen)", 2);
		assertEquals("pm disable com.example.notes\npm uninstall com.example.maps\n", Device.log());
		// Each section sorts by shown name ignoring case. The launcher has no label, so its
		// package name shows, and the app itself is listed.
		assertEquals(Arrays.asList("Atlas", "com.example.launcher", "Notes (frozen)", "Root Cleaner", "Clock", "Radio (frozen)"), names(list));

		// Uninstalling a system app deletes its apk under /system, between remount rw and remount
		// ro.
		pick(list, "Radio (frozen)", 2);
		assertFalse(radio.exists());
		assertTrue(Device.log().endsWith("mount -o remount,rw /system\nmount -o remount,ro /system\n"));
		assertEquals(Arrays.asList("Atlas", "com.example.launcher", "Notes (frozen)", "Root Cleaner", "Clock"), names(list));

		// pm fails: the entry stays as it was.
		Device.delete(Device.file("/data/system"));
		Device.touch(Device.file("/data/system"));
		pick(list, "Atlas", 0);
		assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Atlas", "com.example.launcher", "Notes (frozen)", "Root Cleaner", "Clock"), names(list));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().isEnabled(i)) {
				names.add(((android.database.Cursor) list.getAdapter().getItem(i)).getString(2));
			}
		}
		return names;
	}

	@Test
	public void leavingTheOldSettingsRefreshesTheInfoWithTheLastLog() {
		FragmentActivity activity = host(new InfoFragment());
		TextView info = (TextView) activity.findViewById(R.id.info_text);
		// With no full cleaning log yet, the info text does not mention one.
		assertFalse(info.getText().toString().contains("Last full cleaning"));
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("full_cleaning_log", "Last full cleaning: 10:0:0-1-1-2026\n\nCleaned: dalvik cache\n").commit();
		// Pausing the settings activity is what refreshes the info text from full_cleaning_log.
		Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().pause();
		assertTrue(info.getText().toString().contains("Last full cleaning: 10:0:0-1-1-2026\n\nCleaned: dalvik cache\n"));
	}
}
