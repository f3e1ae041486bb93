package com.welrevan.RootCleaner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * On broadcast, re-registers alarms that the saved preferences call for, and cancels the cleaning
 * alarm when it is turned off.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Here we set a new alarm scheduler
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		int schedulerTime = sharedPreferences.getInt("scheduler_time", 0);
		int schedulerDelay = sharedPreferences.getInt("scheduler_screen_off_time", 0);

		if(schedulerTime != 0)
		{
			// Set the alarm here.
			Calendar calendar = Calendar.getInstance();
			// Next run is the last saved hour plus the interval; e.g. last 22:30 with interval 4
			// gives hour 26, which the lenient Calendar rolls to 02:30 tomorrow. A last time later
			// than now was yesterday's, so the run then falls a day earlier.
			int alarmHour = sharedPreferences.getInt("scheduler_last_time_hour", 0) + schedulerTime;
			int alarmMinutes = sharedPreferences.getInt("scheduler_last_time_minute", 0);
			calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
			calendar.set(Calendar.MINUTE, alarmMinutes);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (calendar.getTimeInMillis() - schedulerTime * 60 * 60 * 1000L > System.currentTimeMillis()) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
			}

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent notificationIntent = new Intent(context, AlarmCleaningReceiver.class);
			// Request code 0 and the same intent must match whatever was used when the alarm was
			// set, so the cancel below finds the same PendingIntent.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					schedulerTime * 60 * 60 * 1000, contentIntent);
		}
		else
		{
			// Stop the alarm here.
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent notificationIntent = new Intent(context, AlarmCleaningReceiver.class);
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
			alarmManager.cancel(contentIntent);
		}

		if(schedulerDelay != 0)
		{
			//Start the screen off cleaning service from here.
			Intent serviceIntent = new Intent(context, CleaningScreenOffService.class);
			context.startService(serviceIntent);
		}

		// Defaults to true, so this alarm is set when the preference was never saved.
		if(sharedPreferences.getBoolean("daytime_notifications", true))
		{
			// Reset alarm here.
			Calendar calendar = Calendar.getInstance();
			int alarmHour = calendar.get(Calendar.HOUR_OF_DAY);
			// First trigger at the top of the next hour, e.g. 14:37 gives 15:00; hour 24 rolls
			// into the next day.
			calendar.set(Calendar.HOUR_OF_DAY, alarmHour + 1);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent notificationIntent = new Intent(context, AlarmScanningReceiver.class);
			// Request code 11 keeps this PendingIntent distinct from the cleaning alarm's code 0.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 11, notificationIntent, 0);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 12 * 60 * 60 * 1000, contentIntent);
		}
	}
}
