/*
 * Settings screen loaded from R.xml.settings under a custom title bar. onCreate copies the stored
 * external-card path and both exception lists into their text fields, and it unchecks and disables
 * the external-card cleaning box when clean_ext_sdcard_pom is not set. Each pause hands fresh
 * preferences and the activity manager to InfoFragment's static fields and calls getInfo.
 */
package com.welrevan.RootCleaner;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;

public class SettingsPreferenceActivity extends PreferenceActivity
{
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before super.onCreate sets up the content, and the
        // custom title layout is applied only after the preferences are added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_alternate);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        final EditTextPreference pref1 = (EditTextPreference)findPreference("ext_sd_location");
        // Each text field shows its stored value, or empty text when nothing has been saved yet.
        pref1.setText(prefs.getString("ext_sd_location", ""));

        final EditTextPreference pref2 = (EditTextPreference)findPreference("exception_list_files");
        pref2.setText(prefs.getString("exception_list_files", ""));

        final EditTextPreference pref3 = (EditTextPreference)findPreference("exception_list_folders");
        pref3.setText(prefs.getString("exception_list_folders", ""));

        final CheckBoxPreference pref4 = (CheckBoxPreference)findPreference("clean_ext_sdcard");
        // setChecked(false) also stores false for a persistent preference, so MainFragment reads
        // clean_ext_sdcard as off and skips the external-card passes.
        if (!prefs.getBoolean("clean_ext_sdcard_pom", false))
        {
            pref4.setChecked(false);
            pref4.setEnabled(false);
            pref4.setSelectable(false); 
        }
    }

    /**
     * Refreshes InfoFragment with the current settings.
     */
    @Override
    public void onPause()
    {
        // super.onPause runs first, as the framework requires, then InfoFragment's statics are
        // reassigned before getInfo is called.
        super.onPause();

        InfoFragment.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        InfoFragment.activityMgr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

        InfoFragment.getInfo();
    }
}
