package com.mivavan.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.CommandCapture;
import com.welrevan.RootCleaner.R;

import org.dalritro.rootapps.utils.AsyncTaskCompat;

import java.util.ArrayList;

/**
 * The details of the app named by extra_pkg and its root actions: freeze or unfreeze, and
 * uninstall (a system app's files are removed from a remounted system). After an action the
 * result is RESULT_OK.
 */
public class AppDetail extends Activity implements View.OnClickListener {
	private App mApp;
	private Button mFreezeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pkg = getIntent().getStringExtra("extra_pkg");
		PackageManager pm = getPackageManager();
		PackageInfo info;
		try {
			// Any failure, including a null or unknown extra_pkg, closes the screen before a
			// layout is set.
			info = pm.getPackageInfo(pkg, PackageManager.MATCH_DISABLED_COMPONENTS);
		} catch (Exception e) {
			finish();
			return;
		}
		// The App from AppMan's lists is preferred so that state changes made here show in those
		// lists. A freshly built App lives only for this screen.
		mApp = find(pkg);
		if (mApp == null) {
			mApp = new App(pm, info);
		}
		setContentView(R.layout.app_detail);
		setTitle(mApp.getName());
		((ImageView) findViewById(R.id.app_icon)).setImageDrawable(info.applicationInfo.loadIcon(pm));
		((TextView) findViewById(R.id.app_name)).setText(mApp.getName());
		((TextView) findViewById(R.id.app_flags)).setText(pkg + "\n" + getString(R.string.app_version, info.versionName, info.versionCode));
		((TextView) findViewById(R.id.app_size)).setText(mApp.getSize(this));
		mFreezeButton = (Button) findViewById(R.id.action_freeze);
		mFreezeButton.setOnClickListener(this);
		findViewById(R.id.action_uninstall).setOnClickListener(this);
		showState();
	}

	private App find(String pkg) {
		AppMan am = AppMan.get(this);
		ArrayList<App> apps = new ArrayList<App>(am.getUserApp());
		apps.addAll(am.getSysApp());
		for (App app : apps) {
			if (app.getPackage().equals(pkg)) {
				return app;
			}
		}
		return null;
	}

	private void showState() {
		mFreezeButton.setText(mApp.isFrozen() ? R.string.unfreeze : R.string.freeze);
	}

	@Override
	public void onClick(View v) {
		final boolean uninstall = v.getId() == R.id.action_uninstall;
		final String pkg = mApp.getPackage();
		final String[] commands;
		if (!uninstall) {
			// The command follows the state this screen holds. onPostExecute flips that state once
			// the shell reports it finished.
			commands = new String[] { "pm " + (mApp.isFrozen() ? "enable " : "disable ") + pkg };
		} else if (mApp.isSystemApp()) {
			String apk = getPackageManagerSourceDir(pkg);
			// The path is single-quoted, with embedded quotes written as '\''. /system is
			// remounted read-only after the files are removed.
			commands = new String[] { "mount -o remount,rw /system", "rm '" + apk.replace("'", "'\\''") + "'",
					"rm -r /data/data/" + pkg, "mount -o remount,ro /system" };
		} else {
			commands = new String[] { "pm uninstall " + pkg };
		}
		new AsyncTaskCompat<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Without su access nothing runs, and the user sees su_error.
				if (!RootTools.isAccessGiven()) {
					return false;
				}
				try {
					// true means the shell finished the commands; their exit codes are not read.
					RootTools.getShell(true).add(new CommandCapture(0, commands)).waitForFinish();
					return true;
				} catch (Exception e) {
					Logging.e(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				if (!done) {
					Toast.makeText(AppDetail.this, R.string.su_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// The caller gets the package back so it can refresh that row.
				setResult(RESULT_OK, new Intent().putExtra("extra_pkg", pkg));
				if (uninstall) {
					// An uninstalled app is no longer frozen, and STATE_DELETE marks it for the
					// lists that hold it.
					mApp.removeState(App.STATE_FREEZE);
					mApp.addState(App.STATE_DELETE);
					finish();
				} else {
					if (mApp.isFrozen()) {
						mApp.removeState(App.STATE_FREEZE);
					} else {
						mApp.addState(App.STATE_FREEZE);
					}
					showState();
				}
			}
		}.executeParalel();
	}

	private String getPackageManagerSourceDir(String pkg) {
		try {
			return getPackageManager().getApplicationInfo(pkg, PackageManager.MATCH_DISABLED_COMPONENTS).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty path.
			return "";
		}
	}
}
