package com.welrevan.RootCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

	private static void collect(View view, ArrayList<TextView> texts) {
		if (view instanceof TextView) {
			texts.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * The second page is only filled after the looper idles.
	 */
	private static ArrayList<TextView> pageTwo() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		ArrayList<TextView> texts = new ArrayList<TextView>();
		// Button extends TextView, so buttons are collected with the texts.
		collect(activity.findViewById(R.id.linear_recommended_apps1), texts);
		return texts;
	}

	@Test
	public void onlyTheAppsNotInstalledShowAndInstallOpensTheMarket() {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		// An installed recommended app must not be shown.
		installed.packageName = "com.welrevan.RamBooster";
		shadowOf(context.getPackageManager()).installPackage(installed);

		ArrayList<String> shown = new ArrayList<String>();
		Button install = null;
		for (TextView text : pageTwo()) {
			shown.add(text.getText().toString());
			if (text instanceof Button) {
				install = (Button) text;
			}
		}
		assertTrue(shown.toString(), shown.contains("Battery Saver"));
		assertFalse(shown.contains("RAM Booster"));
		// No "Loading…" left means the list was filled before the assertions.
		assertFalse(shown.contains("Loading…"));
		// install ends up as the last Button in view order. With one app shown, it is Battery
		// Saver's.
		assertEquals("Install", install.getText().toString());

		install.performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.welrevan.BatterySaver", market.getDataString());
	}

	@Test
	public void withoutANetworkNoMoreAppsShows() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the page shows only "No more apps".
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ArrayList<TextView> texts = pageTwo();
		assertEquals(1, texts.size());
		assertEquals("No more apps", texts.get(0).getText().toString());
	}
}
