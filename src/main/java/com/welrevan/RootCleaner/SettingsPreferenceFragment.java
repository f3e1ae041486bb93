/*
 * Shows the settings screen from R.xml.settings and adds custom behaviour to its preferences. The
 * exceptions entry opens a checkbox list built from the private file exceptions.txt, one line per
 * entry, and saving rewrites the file with only the checked lines; a second dialog appends a new
 * path to that file. A flag stored under clean_ext_sdcard_pom is set only after the external
 * location proves to be an existing folder, and it gates the clean_ext_sdcard checkbox and the
 * external storage choice. The daytime entry sets or cancels a 12-hour repeating alarm aimed at
 * AlarmScanningReceiver, and the scheduler lists store ints and then run BootReceiver to apply
 * them.
 */
package com.welrevan.RootCleaner;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class SettingsPreferenceFragment extends PreferenceFragment {
	
	/**
	 * Default shared preferences, read and written by every listener below.
	 */
	private SharedPreferences preferences ;
	/**
	 * Reused for each view added to the exceptions dialog.
	 */
	private LinearLayout.LayoutParams layoutParams ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any findPreference call, which looks up preferences from this resource.
		addPreferencesFromResource(R.xml.settings);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()) ;
		
		//---Exceptions---
		findPreference("exceptions").setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_exceptions, null) ;
				final LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.linear_exceptions1) ;

				//Read exceptions from exceptions.txt and fill String array
				String[] inputExceptions = new String[0] ;
				try {
				    // A missing file throws and is caught below, leaving the array empty so the
				    // empty message is shown.
				    InputStream inputStream = getActivity().openFileInput("exceptions.txt") ;

				    if (inputStream != null) {
				        InputStreamReader inputStreamReader = new InputStreamReader(inputStream) ;
				        BufferedReader bufferedReader = new BufferedReader(inputStreamReader) ;
				        String line = "" ;
				        StringBuilder stringBuilder = new StringBuilder() ;

				        while ((line = bufferedReader.readLine()) != null) {
				            // Rejoined with newlines so split can rebuild the list of lines.
				            stringBuilder.append(line + "\n") ;
				        }
				        // A file of only whitespace counts as empty. split drops trailing empty
				        // strings, so "a\nb\n" gives two entries, not three.
				        if (stringBuilder.toString().trim().length() != 0) {
				        	inputExceptions = stringBuilder.toString().split("\n") ;
				        }
				        inputStream.close() ;
				    }
				} catch (Exception e) {
				    e.printStackTrace() ;
				}
				
				// Final copy so the save listener reads the same array the checkboxes were built
				// from.
				final String[] exceptions = inputExceptions ;
				if (exceptions.length > 0) {
					//Add CheckBoxes to dialog and set layout params and check state
					for (int i = 0 ; i < exceptions.length ; i++) {
						final CheckBox newCheckBox = new CheckBox(getActivity()) ;
						// The tag carries the index into exceptions, which is how the save handler
						// matches each box to its line.
						newCheckBox.setTag("checkBox_" + i) ;
						layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) ;			
						newCheckBox.setLayoutParams(layoutParams) ;
						// Every box starts checked, so unchecking one removes that entry when the
						// user saves.
						newCheckBox.setChecked(true) ;
						newCheckBox.setText(exceptions[i]) ;
						linearLayout.addView(newCheckBox) ;
					}
				} else {
					//Exceptions are empty --> show empty message
					final TextView newEmptyText = new TextView(getActivity()) ;
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT) ;
					newEmptyText.setLayoutParams(layoutParams);
					newEmptyText.setGravity(Gravity.CENTER);
					newEmptyText.setText(getString(R.string.empty) ) ;
					newEmptyText.setTextColor(getResources().getColor(R.color.colorContrast)) ;
					newEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					linearLayout.addView(newEmptyText);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;
				builder.setTitle(getActivity().getString(R.string.exceptions)) ;
				builder.setView(dialogView) ;
				builder.setCancelable(false) ;
				builder.setPositiveButton(getActivity().getString(R.string.save), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CheckBox tempCheckBox ;
							// Collects the checked entries in their original order. MODE_PRIVATE
							// below replaces the whole file, so unchecked lines are dropped, and
							// with no checked boxes the file becomes empty.
							StringBuilder tempStringBuilder = new StringBuilder() ;
							
							//Get checked exceptions from layout and write to exceptions.txt
							for (int i = 0 ; i < exceptions.length ; i++) {
								tempCheckBox = (CheckBox) linearLayout.findViewWithTag("checkBox_" + i) ;
								if ((tempCheckBox != null) && (tempCheckBox.isChecked())) {
									tempStringBuilder.append(exceptions[i] + "\n") ;
								}
							}
							try {
								OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getActivity().openFileOutput("exceptions.txt", Context.MODE_PRIVATE));
								outputStreamWriter.write(tempStringBuilder.toString());
							  outputStreamWriter.close();
							}
							catch (Exception e) {
							  e.printStackTrace();
							}
						}
					}
				) ;
				builder.setNeutralButton(getActivity().getString(R.string.add), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button closes this dialog first, so unchecked boxes are not written
						// and the list is read again from the file next time.
						showAddExceptionDialog() ;
					}
				}) ;
				builder.setNegativeButton(getActivity().getString(R.string.cancel), null) ;
				final AlertDialog dialog = builder.create() ;
				// The buttons exist only once the dialog is shown, so they are coloured in this
				// listener rather than after create.
				dialog.setOnShowListener(new DialogInterface.OnShowListener()  {

				    @Override
				    public void onShow(DialogInterface arg0) {
				        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));  
				        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent)); 
				        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getActivity().getResources().getColor(R.color.colorAccent)); 
				    }
				});
				dialog.show() ;

				return false;
			}
		}) ;

		//---Clean external sdcard---
		final CheckBoxPreference cleanExtSdcardPreference =
				(CheckBoxPreference) findPreference("clean_ext_sdcard") ;
		
		// Without the verified-location flag, the external clean option starts unchecked and
		// cannot be changed.
		if (!preferences.getBoolean("clean_ext_sdcard_pom", false)) {
			cleanExtSdcardPreference.setChecked(false) ;
			cleanExtSdcardPreference.setEnabled(false) ;
			cleanExtSdcardPreference.setSelectable(false) ;
		}
		
		//---External sdcard location---
		final EditTextPreference extSdLocationPreference =
				(EditTextPreference) findPreference("ext_sd_location") ;
		
		// Loads the stored path into the preference so its dialog opens with it.
		extSdLocationPreference.setText(preferences.getString("ext_sd_location", "")) ;
		extSdLocationPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				//Set positive Button to intercept dialog dismiss
				Button tempButton = (Button) extSdLocationPreference.getDialog().findViewById(android.R.id.button1) ;
				tempButton.setTextColor(getResources().getColor(R.color.colorAccent)) ;
				tempButton.invalidate() ;
				tempButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//Check if folder exists
						File tempFolder = new File(extSdLocationPreference.getEditText().getText().toString()) ;
						// Only an existing directory enables the external clean option and sets
						// the flag that also offers external storage in the add-exception dialog.
						if (tempFolder.exists() && tempFolder.isDirectory()) {
							cleanExtSdcardPreference.setEnabled(true) ;
							cleanExtSdcardPreference.setSelectable(true) ;
							
							preferences.edit().putBoolean("clean_ext_sdcard_pom", true).apply() ;

						} else {
							// Any other path turns the option off and clears both stored flags, so
							// it cannot stay on for a missing folder.
							cleanExtSdcardPreference.setChecked(false) ;
							cleanExtSdcardPreference.setEnabled(false) ;
							cleanExtSdcardPreference.setSelectable(false) ;
							
							preferences.edit().putBoolean("clean_ext_sdcard", false).apply() ;
							preferences.edit().putBoolean("clean_ext_sdcard_pom", false).apply() ;
							
							Toast.makeText(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT).show() ;
						}
						
						// The typed path is stored whether or not it was found.
						extSdLocationPreference.setText(tempFolder.toString()) ;
						preferences.edit().putString("ext_sd_location", tempFolder.toString()).apply() ;
						
						extSdLocationPreference.getDialog().dismiss() ;
					}
				});
				
				//Change colour of negative Button
				tempButton = (Button) extSdLocationPreference.getDialog().findViewById(android.R.id.button2) ;
				tempButton.setTextColor(getResources().getColor(R.color.colorAccent)) ;
				tempButton.invalidate() ;

				return false;
			}
		}) ;
		
		//---Daytime notifications---
		final CheckBoxPreference daytimePreference = (CheckBoxPreference) findPreference("daytime_notifications") ;
		daytimePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// isChecked already holds the new state here: checked schedules the alarm and
				// unchecked cancels it.
				if (daytimePreference.isChecked()) {
					//Create first alarm
					Calendar calendar = Calendar.getInstance() ;
					// Moves to the start of the next hour; e.g. at 14:37 the first alarm fires at
					// 15:00:00.000, and at 23:xx hour 24 rolls over to midnight of the next day.
					calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1) ;
					calendar.set(Calendar.MINUTE, 0) ;
					calendar.set(Calendar.SECOND, 0) ;
					calendar.set(Calendar.MILLISECOND, 0) ;
					
					AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE) ;
					Intent tempIntent = new Intent(getActivity(), AlarmScanningReceiver.class) ;
					final PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 11, tempIntent, 0) ;
					// 43200000 ms is 12 hours, so the alarm repeats every 12 hours from that first
					// time and wakes the device.
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 43200000, pendingIntent) ;
				} else {
					//Cancel created alarm
					AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE) ;
					Intent tempIntent = new Intent(getActivity(), AlarmScanningReceiver.class) ;
					// A PendingIntent with the same request code and target receiver matches the
					// one set above, so this cancels that alarm.
					alarmManager.cancel(PendingIntent.getBroadcast(getActivity(), 11, tempIntent, 0)) ;
				}
				return false;
			}
		}) ;
		
		//---Scheduler---
		bindSchedulerPreference("scheduler_time") ;
		bindSchedulerPreference("scheduler_screen_off_time") ;
	}
	
	/**
	 * Stores the chosen value as an int, the form BootReceiver reads, then sets or cancels the
	 * alarms through BootReceiver. A new cleaning interval counts from now.
	 */
	private void bindSchedulerPreference(final String key) {
		final ListPreference listPreference = (ListPreference) findPreference(key) ;
		// The stored int is shown as the list's string value, so a stored 3 selects the entry
		// whose value is "3"; with nothing stored, 0 is used.
		listPreference.setValue(String.valueOf(preferences.getInt(key, 0))) ;
		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The list passes the chosen value as a string, which is parsed and stored as an
				// int.
				SharedPreferences.Editor editor = preferences.edit().putInt(key, Integer.parseInt((String) newValue)) ;
				if (key.equals("scheduler_time")) {
					Calendar calendar = Calendar.getInstance() ;
					// Records when the interval was changed, e.g. 9 and 30 for 09:30, as the start
					// of the new interval.
					editor.putInt("scheduler_last_time_hour", calendar.get(Calendar.HOUR_OF_DAY)) ;
					editor.putInt("scheduler_last_time_minute", calendar.get(Calendar.MINUTE)) ;
				}
				// commit writes synchronously, so BootReceiver reads the new values on the next
				// line.
				editor.commit() ;
				new BootReceiver().onReceive(getActivity(), new Intent()) ;
				// Accepts the change so the list shows the new selection.
				return true ;
			}
		}) ;
	}
	
	/**
	 * Adds one path to exceptions.txt after normalising it and prefixing the chosen storage root.
	 * Existing entries are kept, blank lines are removed, and no duplicate check is made.
	 */
	private void showAddExceptionDialog() {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_exception, null) ;
		Spinner spinnerAddException = (Spinner) dialogView.findViewById(R.id.spinner_add_exception) ;
		final EditText editTextAddException = (EditText) dialogView.findViewById(R.id.editText_add_exception) ;
		
		String[] spinnerExternalStorages ;
		// External storage is offered only while the verified-location flag is set.
		if (preferences.getBoolean("clean_ext_sdcard_pom", false)) {
			spinnerExternalStorages = new String[] { getString(R.string.internal_sd) , getString(R.string.external_sd)} ;
		} else {
			spinnerExternalStorages = new String[] { getString(R.string.internal_sd) } ;
		}
		spinnerAddException.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerExternalStorages)) ;
		spinnerAddException.setSelection(0) ;
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;
		builder.setTitle(getActivity().getString(R.string.add_exception)) ;
		builder.setView(dialogView) ;
		builder.setCancelable(false) ;
		
		// Final copy so the confirm listener can read the selected storage.
		final Spinner finalSpinnerAddException = spinnerAddException ;
		
		builder.setPositiveButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String tempString = editTextAddException.getText().toString().trim() ;
					// Blank input adds nothing and leaves the file unchanged.
					if (!tempString.equals("")) {
						// Ensures one leading slash and drops one trailing slash; e.g. "Download/"
						// becomes "/Download".
						if (!tempString.substring(0, 1).equals("/")) {
							tempString = "/" + tempString ;
						}
						if (tempString.substring(tempString.length() - 1).equals("/")) {
							tempString = tempString.substring(0, tempString.length() - 1) ;
						}
						
						String newException ;
						// Position 0 is internal storage; any other position uses the stored
						// external location.
						if (finalSpinnerAddException.getSelectedItemPosition() == 0) {
							newException = Environment.getExternalStorageDirectory() + tempString ;
						} else {
							newException = preferences.getString("ext_sd_location", "") + tempString ;
						}
						
						//Read existing exceptions from file
						StringBuilder newExceptionsString = new StringBuilder() ;
						try {
						    InputStream inputStream = getActivity().openFileInput("exceptions.txt") ;

						    if (inputStream != null) {
						        InputStreamReader inputStreamReader = new InputStreamReader(inputStream) ;
						        BufferedReader bufferedReader = new BufferedReader(inputStreamReader) ;
						        String line = null ;
						        while ((line = bufferedReader.readLine()) != null) {
						        	// Blank lines are dropped while copying, so the rewrite also
						        	// removes them from the file.
						        	if (line.trim().length() != 0) {
						        		newExceptionsString.append(line + "\n") ;
						        	}
						        }
						        inputStream.close() ;
						    }
						} catch (Exception e) {
						    e.printStackTrace() ;
						}
						
						newExceptionsString.append(newException + "\n") ;
						
						//Write to exceptions.txt
						try {
							// MODE_PRIVATE overwrites the file, which is why the old entries were
							// read back first.
							OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getActivity().openFileOutput("exceptions.txt", Context.MODE_PRIVATE));
							outputStreamWriter.write(newExceptionsString.toString());
						  outputStreamWriter.close();
						}
						catch (Exception e) {
						  e.printStackTrace();
						}
					}
				}
			}
		) ;
		builder.setNegativeButton(getActivity().getString(R.string.cancel), null) ;
		final AlertDialog dialog = builder.create() ;
		// The buttons exist only after show, so they are coloured here.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()  {

		    @Override
		    public void onShow(DialogInterface arg0) {
		        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));  
		        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent)); 
		    }
		});
		dialog.show() ;
	}
}
