package com.welrevan.RootCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnTheCleanerAndItsDrawerReachesEachPlace() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CleanerParentFragment);
		assertEquals("Cleaner", activity.getActionBar().getTitle().toString());

		assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// Nothing draws here: the drawer's slide runs as its scroll is computed frame by frame.
		for (int frame = 0; frame < 60; frame++) {
			// 60 frames of 16 ms give about 0.96 s of slide.
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			activity.drawerLayout.computeScroll();
		}
		assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));

		ListView drawerList = (ListView) activity.findViewById(R.id.drawer_list);
		assertEquals(3, drawerList.getCount());
		// Drawer positions are 0 Cleaner, 1 App manager and 2 Settings.
		drawerList.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppManagerParentFragment);
		assertEquals("App manager", activity.getActionBar().getTitle().toString());

		drawerList.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		// Settings is a framework fragment, so it lives in getFragmentManager and the support
		// manager holds nothing in the container.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof SettingsPreferenceFragment);
		assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.container));
	}
}
