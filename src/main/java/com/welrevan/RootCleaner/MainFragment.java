/*
 * Builds the screen with the quick and full cleaning buttons and runs the chosen cleaning on a
 * background AsyncTask. onCreateView fills the shared static fields on Cleaning (preferences,
 * activity manager and resolved home activity) before any button can start a task. A click locks
 * the current orientation, sets the cleaning mode, shows a progress dialog and executes mainTask.
 * doInBackground reads the preference switches and calls the Cleaning steps in a fixed order,
 * posting each step's message to the dialog through pDialogMsg and changePDialogMessage.
 * onPostExecute then shows a toast for a quick run, or remounts /system read-only and reboots for
 * a full run, before it dismisses the dialog and releases the orientation lock.
 */
package com.welrevan.RootCleaner;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class MainFragment extends Fragment
{
    /**
     * Created by every start path just before the task executes and dismissed in onPostExecute;
     * changePDialogMessage dereferences it, so it must be shown before the first progress post.
     */
    private ProgressDialog pDialog;
    private ImageButton    quickButton, fullButton;
    /**
     * Set on the UI thread before execute() and read later by both doInBackground and
     * onPostExecute, which is how the task knows which branch to run.
     */
    private int            cleaning;                        // cleaning = 1 (Quick Cleaning); cleaning = 2 (Full Cleaning);
    /**
     * Preference key that records that the quick-cleaning notice was acknowledged; only the
     * notice's OK handler writes it, as true.
     */
    private final String   firstClick = "first_click";
    /**
     * Written on the background thread and read on the UI thread by changePDialogMessage when the
     * posted runnable runs, not when it was posted, so if a later step overwrites it first the
     * dialog shows the newer text.
     */
    String                 pDialogMsg;

    /**
     * One shared runnable is reused for every progress update instead of posting a new object per
     * step.
     */
    private Runnable changePDialogMessage = new Runnable()
                                          {
                                              @Override
                                              public void run()
                                              {
                                                  pDialog.setMessage(pDialogMsg);
                                              }
                                          };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // With no parent container the fragment shows no view, and none of the setup below runs.
        if (container == null)
        {
            return null;
        }

        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.main_clean, container, false);

        quickButton = (ImageButton)layout.findViewById(R.id.btn_quick_clean);
        fullButton = (ImageButton)layout.findViewById(R.id.btn_full_clean);

        // These static Cleaning fields are shared with mainTask; they are assigned here, before
        // the click listeners are attached, so no task can start while they are still unset.
        Cleaning.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Read once when the view is created and captured by the quick-clean listener, so the true
        // value committed by the notice only changes the decision when this view is next created.
        final boolean prefFirstClick = Cleaning.prefs.getBoolean(firstClick, false);

        Cleaning.activityMgr = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        // Resolves the activity that handles the home intent and stores it on Cleaning for its
        // steps.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        Cleaning.resInfo = getActivity().getPackageManager().resolveActivity(intent, 0);

        quickButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // First-time path: a notice that can't be cancelled, and cleaning starts only from
                // its OK button, which also records the flag.
                if (!prefFirstClick)
                {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
                    alertbox.setTitle(R.string.notice);
                    alertbox.setMessage(R.string.quick_cleaning_msg);
                    alertbox.setCancelable(false);
                    alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Maps the current Configuration orientation to the matching
                            // ActivityInfo request so the screen stays put while the dialog is up;
                            // any other orientation value leaves the request unchanged, and
                            // onPostExecute restores SENSOR.
                            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            else
                                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                                {
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }

                            // commit() writes synchronously on the UI thread before the task
                            // starts.
                            Cleaning.prefs.edit().putBoolean(firstClick, true).commit();
                            cleaning = 1;
                            // The dialog is shown before execute() so pDialog is non-null when the
                            // background thread posts its first message.
                            pDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), null);
                            new mainTask().execute();
                        }
                    });
                    alertbox.show();
                }
                else
                {
                    // Same start sequence as the notice's OK handler, without the notice and
                    // without writing the flag.
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    else
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }

                    cleaning = 1;
                    pDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), null);
                    new mainTask().execute();
                }
            }
        });

        // Every press asks for confirmation; only Yes starts the full run, which ends in a reboot,
        // and No just closes the dialog.
        fullButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
                alertbox.setTitle(R.string.warning);
                alertbox.setMessage(R.string.full_cleaning_msg);
                alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        else
                            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                            {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }

                        // Mode 2 also makes onPostExecute remount /system read-only and reboot.
                        cleaning = 2;
                        pDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), null);
                        new mainTask().execute();
                    }
                });
                alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Do nothing.
                    }
                });
                alertbox.show();
            }
        });

        return layout;
    }

    private class mainTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... unused)
        {
            // All switches are read once at the start of the run; the defaults apply when the
            // settings screen has never stored a value, so leftovers, battery calibration and
            // fix_perms are off and the rest are on.
            final boolean prefSystemUI = Cleaning.prefs.getBoolean("system_ui", true);
            final boolean prefCleanMemory = Cleaning.prefs.getBoolean("clean_memory", true);
            final boolean prefCleanDropCaches = Cleaning.prefs.getBoolean("drop_caches", true);
            final boolean prefUselessFolders1 = Cleaning.prefs.getBoolean("useless_folders1", true);
            final boolean prefDormantFolders1 = Cleaning.prefs.getBoolean("dormant_folders1", true);
            final boolean prefUselessFiles1 = Cleaning.prefs.getBoolean("useless_files1", true);
            final boolean prefLeftovers1 = Cleaning.prefs.getBoolean("leftovers1", false);
            final boolean prefUselessFolders2 = Cleaning.prefs.getBoolean("useless_folders2", true);
            final boolean prefDormantFolders2 = Cleaning.prefs.getBoolean("dormant_folders2", true);
            final boolean prefUselessFiles2 = Cleaning.prefs.getBoolean("useless_files2", true);
            final boolean prefLeftovers2 = Cleaning.prefs.getBoolean("leftovers2", false);
            final boolean prefBatteryCalibration = Cleaning.prefs.getBoolean("battery_calibration", false);
            final boolean prefDalvikCache = Cleaning.prefs.getBoolean("dalvik_cache", true);
            final boolean prefInitd = Cleaning.prefs.getBoolean("initd", true);
            final boolean prefEmptyFolders1 = Cleaning.prefs.getBoolean("empty_folders1", true);
            final boolean prefEmptyFolders2 = Cleaning.prefs.getBoolean("empty_folders2", true);
            final boolean prefFixPerms = Cleaning.prefs.getBoolean("fix_perms", false);

            // Quick run: no remount and no reboot; each enabled step sets pDialogMsg and posts
            // changePDialogMessage before calling into Cleaning, so the dialog names the step that
            // is running.
            if (cleaning == 1)
            {
                // Starts a fresh shared log for this run; fields are unpadded, so 09:05:07 is
                // written as 9:5:7, and MONTH gets 1 added because Calendar counts months from
                // zero.
                Calendar cal = Calendar.getInstance();
                Cleaning.log = new StringBuilder();
                Cleaning.log.append("Last quick cleaning: " + cal.get(Calendar.HOUR_OF_DAY) + ":"
                        + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "-"
                        + cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                        + cal.get(Calendar.YEAR) + "\n\n");

                if (prefSystemUI)
                {
                    pDialogMsg = getString(R.string.restarting_system_ui);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.restartSystemUI();
                }

                if (prefCleanMemory)
                {
                    pDialogMsg = getString(R.string.cleaning_memory);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanMemory();
                }

                if (prefCleanDropCaches)
                {
                    pDialogMsg = getString(R.string.cleaning_drop_caches);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanDropCaches();
                }

                if (prefEmptyFolders1)
                {
                    pDialogMsg = getString(R.string.cleaning_empty_folders);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanEmptyFolders(Environment.getExternalStorageDirectory());

                    // The second pass over the external card runs only when clean_ext_sdcard is
                    // set, using the stored ext_sd_location path; the settings screen unchecks and
                    // disables that box unless clean_ext_sdcard_pom is true.
                    if (Cleaning.prefs.getBoolean("clean_ext_sdcard", false))
                    {
                        Cleaning.cleanEmptyFolders(new File(Cleaning.prefs.getString("ext_sd_location", "")));
                    }
                }

                if (prefDormantFolders1)
                {
                    pDialogMsg = getString(R.string.cleaning_dormant_folders);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanDormantFolders(Environment.getExternalStorageDirectory());

                    if (Cleaning.prefs.getBoolean("clean_ext_sdcard", false))
                    {
                        Cleaning.cleanDormantFolders(new File(Cleaning.prefs.getString("ext_sd_location", "")));
                    }
                }

                if (prefUselessFolders1)
                {
                    pDialogMsg = getString(R.string.cleaning_useless_folders);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanUselessFolders(Environment.getExternalStorageDirectory());

                    if (Cleaning.prefs.getBoolean("clean_ext_sdcard", false))
                    {
                        Cleaning.cleanUselessFolders(new File(Cleaning.prefs.getString("ext_sd_location", "")));
                    }
                }

                if (prefUselessFiles1)
                {
                    pDialogMsg = getString(R.string.cleaning_useless_files);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanUselessFiles(Environment.getExternalStorageDirectory());

                    if (Cleaning.prefs.getBoolean("clean_ext_sdcard", false))
                    {
                        Cleaning.cleanUselessFiles(new File(Cleaning.prefs.getString("ext_sd_location", "")));
                    }
                }

                // Unlike the folder and file steps, the leftovers step takes no directory, so it
                // runs once whether or not the external card is enabled.
                if (prefLeftovers1)
                {
                    pDialogMsg = getString(R.string.cleaning_leftovers);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanLeftovers();
                }

                // The log gathered by the steps is stored under quick_cleaning_log only after
                // every enabled step has returned.
                Cleaning.prefs.edit().putString("quick_cleaning_log", Cleaning.log.toString()).commit();
            }

            // The two mode checks are independent ifs; since the listeners only set 1 or 2,
            // exactly one branch runs.
            if (cleaning == 2)
            {
                Calendar cal = Calendar.getInstance();
                Cleaning.log = new StringBuilder();
                Cleaning.log.append("Last full cleaning: " + cal.get(Calendar.HOUR_OF_DAY) + ":"
                        + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "-"
                        + cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                        + cal.get(Calendar.YEAR) + "\n\n");

                // /system is remounted read-write before any full-run step, and onPostExecute
                // remounts it read-only after all of them.
                Cleaning.remount("mount -o remount,rw /system\n");

                if (prefBatteryCalibration)
                {
                    pDialogMsg = getString(R.string.battery_calibration);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.batteryCalibration();
                }

                // Full-run steps follow a fixed order; battery calibration and init.d come before
                // the storage passes, and the dalvik cache step comes last, after permissions.
                if (prefInitd)
                {
                    pDialogMsg = getString(R.string.cleaning_initd_folder);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanInitD();
                }

                if (prefEmptyFolders2)
                {
                    pDialogMsg = getString(R.string.cleaning_empty_folders);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanEmptyFolders(Environment.getExternalStorageDirectory());

                    if (Cleaning.prefs.getBoolean("clean_ext_sdcard", false))
                    {
                        Cleaning.cleanEmptyFolders(new File(Cleaning.prefs.getString("ext_sd_location", "")));
                    }
                }

                if (prefDormantFolders2)
                {
                    pDialogMsg = getString(R.string.cleaning_dormant_folders);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanDormantFolders(Environment.getExternalStorageDirectory());

                    if (Cleaning.prefs.getBoolean("clean_ext_sdcard", false))
                    {
                        Cleaning.cleanDormantFolders(new File(Cleaning.prefs.getString("ext_sd_location", "")));
                    }
                }

                if (prefUselessFolders2)
                {
                    pDialogMsg = getString(R.string.cleaning_useless_folders);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanUselessFolders(Environment.getExternalStorageDirectory());

                    if (Cleaning.prefs.getBoolean("clean_ext_sdcard", false))
                    {
                        Cleaning.cleanUselessFolders(new File(Cleaning.prefs.getString("ext_sd_location", "")));
                    }
                }

                if (prefUselessFiles2)
                {
                    pDialogMsg = getString(R.string.cleaning_useless_files);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanUselessFiles(Environment.getExternalStorageDirectory());

                    if (Cleaning.prefs.getBoolean("clean_ext_sdcard", false))
                    {
                        Cleaning.cleanUselessFiles(new File(Cleaning.prefs.getString("ext_sd_location", "")));
                    }
                }

                if (prefLeftovers2)
                {
                    pDialogMsg = getString(R.string.cleaning_leftovers);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanLeftovers();
                }

                // Skips the app labelled "Root Cleaner" and keeps only apps whose sourceDir starts
                // with "/data" or "/syst" (for example "/data/app/x.apk" gives "/data"); an
                // InterruptedException from one app is printed and the loop moves on to the next.
                if (prefFixPerms)
                {
                    pDialogMsg = getString(R.string.fixing_perms);
                    getActivity().runOnUiThread(changePDialogMessage);

                    final List<ApplicationInfo> appsList;

                    // Flag 0 asks the package manager for the plain ApplicationInfo of every
                    // installed app, with no extra metadata.
                    appsList = getActivity().getPackageManager().getInstalledApplications(0);

                    for (ApplicationInfo app : appsList)
                    {
                        if (!app.loadLabel(getActivity().getPackageManager()).toString()
                                              .equals("Root Cleaner"))
                        {
                            final String appPath = app.sourceDir.toString().substring(0, 5);
                            if (appPath.equals("/data") || appPath.equals("/syst"))
                            {
                                try
                                {
                                    Cleaning.fixPerms(app.sourceDir.toString());
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Runs after fixing permissions, as the last step before the log is saved.
                if (prefDalvikCache)
                {
                    pDialogMsg = getString(R.string.cleaning_dalvik_cache);
                    getActivity().runOnUiThread(changePDialogMessage);
                    Cleaning.cleanDalvikCache();
                }

                // The full-run log is stored under full_cleaning_log before onPostExecute triggers
                // the reboot.
                Cleaning.prefs.edit().putString("full_cleaning_log", Cleaning.log.toString()).commit();
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns, whichever mode ran.
         */
        @Override
        protected void onPostExecute(Void unused)
        {
            if (cleaning == 1)
            {
                Toast.makeText(getActivity(), R.string.cleaned, Toast.LENGTH_SHORT).show();
            }

            if (cleaning == 2)
            {
                // The read-only remount pairs with the read-write remount at the start of the full
                // run and comes before the reboot call.
                Cleaning.remount("mount -o remount,ro /system\n");
                Cleaning.reboot();
            }

            // Dismissing the dialog and returning to SENSOR releases the orientation lock set when
            // cleaning started.
            pDialog.dismiss();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
