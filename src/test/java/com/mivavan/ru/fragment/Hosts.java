package com.mivavan.ru.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.ru.AppMan;
import com.mivavan.ru.Config;
import com.welrevan.RootCleaner.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Hosts the app manager's screens in a plain activity, with apps and files the test makes. */
final class Hosts {
	private Hosts() {
	}

	/** The app manager's singletons start anew with each test's app. */
	static void reset() throws Exception {
		// Each class keeps its singleton in a static field named instance. Clearing it lets the
		// next call build one for the new test app.
		for (Class<?> type : new Class<?>[] { AppMan.class, Config.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	static FragmentActivity host(Fragment fragment) {
		// setup takes the activity through create, start and resume.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the add at once, so the fragment's view exists when host returns.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** An installed app whose APK file has the given size. */
	static void install(String pkg, String label, boolean system, boolean enabled, int size, long installTime) throws Exception {
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		// The file holds size zero bytes, so the APK's length equals size.
		out.write(new byte[size]);
		out.close();
		PackageInfo info = Device.install(pkg, label, enabled, system, apk.getAbsolutePath());
		// Each app gets a set versionCode and install time, so tests can check them and sort on
		// them.
		info.versionCode = 2;
		info.firstInstallTime = installTime;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The text of the view with the id in each row of the list, headers left out. */
	static List<String> column(ListView list, int id) {
		ArrayList<String> texts = new ArrayList<String>();
		// Positions below getHeaderViewsCount are the list's header views and are skipped.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			// Every row counted must hold a TextView with the given id.
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
