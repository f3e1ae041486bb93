package com.welrevan.RootCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the settings screen through its list and dialogs, then checks the effects on disk, in
 * scheduled alarms, in started services and in notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application context;
	private MainActivity activity;
	private PreferenceFragment settings;
	private File storage;

	@Before
	public void setUp() throws Exception {
		// Runs before storage() and addLauncher, so both act on the cleared Device state of this
		// test.
		Device.clear();
		context = RuntimeEnvironment.getApplication();
		storage = Device.storage();
		Device.addLauncher(context);
	}

	/**
	 * Drawer item 2 is the settings screen, and the cast below fails if another fragment is shown.
	 */
	private void openSettings() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
		// The fragment transaction commits only when the main looper runs, so the container would
		// still be empty without this.
		ShadowLooper.idleMainLooper();
		settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
	}

	/** Clicks the preference in the settings list, as a finger does. */
	private void click(String key) {
		ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// getView builds a real row, so the click goes through the list's own listener
				// with a view, a position and an id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// A key that is not in the list fails the test instead of silently clicking nothing.
		throw new AssertionError("no preference " + key);
	}

	/**
	 * Throws if exceptions.txt was never written. The "\\A" delimiter makes the whole file one
	 * token, and an empty file has no token, so it gives "".
	 */
	private String exceptionsFile() throws Exception {
		InputStream in = context.openFileInput("exceptions.txt");
		Scanner scanner = new Scanner(in).useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return text;
	}

	/**
	 * A relative entry is stored as an absolute path and hides that folder from the scan.
	 * Unchecking it and saving empties the file, and the folder is found again.
	 */
	@Test
	public void anAddedExceptionIsLeftOutOfTheScanUntilItIsUncheckedAndSaved() throws Exception {
		File kept = new File(storage, "Download/keep");
		kept.mkdirs();
		File junk = new File(storage, "Music/empty");
		junk.mkdirs();
		openSettings();

		click("exceptions");
		AlertDialog exceptions = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup entries = (ViewGroup) exceptions.findViewById(R.id.linear_exceptions1);
		// With nothing stored, the dialog shows a single "Empty" row.
		assertEquals("Empty", ((android.widget.TextView) entries.getChildAt(0)).getText().toString());
		exceptions.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.editText_add_exception)).setText("Download/keep/");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// "Download/keep/" under storage is stored absolute, without the trailing slash, and each
		// entry ends with "\n".
		assertEquals(kept.getAbsolutePath() + "\n", exceptionsFile());

		Cleaner cleaner = new Cleaner(context);
		List<String> empty = cleaner.findEmptyDirectories(storage);
		// Only Music/empty remains, because Download holds keep and keep is excluded.
		assertEquals(1, empty.size());
		assertEquals(junk.getAbsolutePath(), empty.get(0));

		click("exceptions");
		exceptions = ShadowAlertDialog.getLatestAlertDialog();
		CheckBox entry = (CheckBox) ((ViewGroup) exceptions.findViewById(R.id.linear_exceptions1)).getChildAt(0);
		assertEquals(kept.getAbsolutePath(), entry.getText().toString());
		entry.setChecked(false);
		exceptions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", exceptionsFile());
		// With no exception, both keep and Music/empty count.
		assertEquals(2, new Cleaner(context).findEmptyDirectories(storage).size());
	}

	/**
	 * The external card's cleaning box is enabled only while the saved location is an existing
	 * folder. A missing path disables it again and shows "Not found".
	 */
	@Test
	public void theExternalSdLocationEnablesItsCleaningOnlyWhenItExists() {
		// The folder exists before the first save, so the location check passes.
		File card = new File(context.getCacheDir(), "sdcard1");
		card.mkdirs();
		openSettings();
		CheckBoxPreference cleanCard = (CheckBoxPreference) settings.findPreference("clean_ext_sdcard");
		EditTextPreference location = (EditTextPreference) settings.findPreference("ext_sd_location");
		assertFalse(cleanCard.isEnabled());

		click("ext_sd_location");
		location.getEditText().setText(card.getAbsolutePath());
		location.getDialog().findViewById(android.R.id.button1).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(cleanCard.isEnabled());
		assertEquals(card.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(context).getString("ext_sd_location", ""));

		click("ext_sd_location");
		location.getEditText().setText(card.getAbsolutePath() + "/missing");
		// There is no looper idling here. The disabled box and the toast are expected at once.
		location.getDialog().findViewById(android.R.id.button1).performClick();
		assertFalse(cleanCard.isEnabled());
		assertEquals("Not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void daytimeNotificationsSetAndCancelTheirAlarm() throws Exception {
		openSettings();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		click("daytime_notifications");
		// After one click no alarm is set, and the second click sets exactly one.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		click("daytime_notifications");
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		// 12 h = 12 * 60 * 60 * 1000 = 43,200,000 ms.
		assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());

		// One junk file gives the notification text "1 items to clean".
		new File(storage, "cache.tmp").createNewFile();
		// Sending the alarm's PendingIntent runs the check as the system would.
		alarm.operation.send();
		final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The count is made off the main thread, so the test waits for the notification instead of
		// asserting at once.
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(notifications).getAllNotifications().isEmpty();
			}
		});
		assertEquals("1 items to clean", shadowOf(notifications).getAllNotifications().get(0)
				.extras.getCharSequence("android.text").toString());
	}

	@Test
	public void aStoredScheduleIsRegisteredOnBootAndItsAlarmCleans() throws Exception {
		openSettings();
		ListPreference every = (ListPreference) settings.findPreference("scheduler_time");
		// The list values arrive as strings and are expected to be stored as ints.
		every.getOnPreferenceChangeListener().onPreferenceChange(every, "6");
		ListPreference screenOff = (ListPreference) settings.findPreference("scheduler_screen_off_time");
		screenOff.getOnPreferenceChangeListener().onPreferenceChange(screenOff, "15");
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(context).getInt("scheduler_time", 0));
		assertEquals(15, PreferenceManager.getDefaultSharedPreferences(context).getInt("scheduler_screen_off_time", 0));

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// This empties what was scheduled or started before, so only what the boot broadcast
		// registers is examined.
		shadowOf(alarmManager).getScheduledAlarms().clear();
		shadowOf(context).clearStartedServices();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager.ScheduledAlarm cleaning = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			// The 6 h interval (21,600,000 ms) singles out the cleaning alarm among any others set
			// on boot.
			if (alarm.getIntervalMs() == 6 * 60 * 60 * 1000L) {
				cleaning = alarm;
			}
		}
		assertNotNull(cleaning);
		assertEquals(CleaningScreenOffService.class.getName(),
				shadowOf(context).getNextStartedService().getComponent().getClassName());

		final File junk = new File(storage, "old.log");
		junk.createNewFile();
		cleaning.operation.send();
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return !junk.exists();
			}
		});
	}

	/**
	 * Nothing may be cleaned after 14 minutes of screen off, only at 15.
	 */
	@Test
	public void theScreenOffServiceCleansAfterTheStoredMinutes() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("scheduler_screen_off_time", 15).commit();
		Robolectric.buildService(CleaningScreenOffService.class).create().startCommand(0, 1);
		final File junk = new File(storage, "old.log");
		junk.createNewFile();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Thread.sleep gives any background cleaning that started too early time to delete the
		// file, so a premature run would fail the next assert.
		ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES);
		Thread.sleep(200);
		assertTrue(junk.exists());
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return !junk.exists();
			}
		});
	}
}
