package org.dalritro.appwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welrevan.RootCleaner.Device;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * DevicePackageState makes the enabled state follow Device files, so pm enable and pm disable
 * change what the package manager reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePackageState.class)
public class AppWatcherTest {
	private Application context;

	@Before
	public void setUp() throws Exception {
		Device.clear();
		context = RuntimeEnvironment.getApplication();
		// A launcher activity for the package, so launching it resolves to a component.
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void aFrozenAppIsEnabledLaunchedWatchedAndFrozenAgainOnceGone() throws Exception {
		// The file marks the package as disabled.
		Device.touch(Device.file("/data/system/disabled/com.example.game"));

		// 0 means launched. A disabled package is first enabled with one pm command through root.
		assertEquals(0, AppUtil.onLaunch(context, "com.example.game"));
		assertEquals("pm enable com.example.game\n", Device.log());
		Intent start = shadowOf(context).getNextStartedService();
		assertEquals(WatcherService.ACTION_START, start.getAction());
		assertEquals("com.example.game", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(Collections.singletonList("com.example.game"), WatcherService.getPackageToWatch());

		ServiceController<WatcherService> watcher = Robolectric.buildService(WatcherService.class, start).create().startCommand(0, 1);
		// With no running tasks the game counts as gone, so the next resume freezes it again and
		// stops the watch.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		ActivityWatcher.getInstance(context).activityResuming(1);

		assertEquals("pm enable com.example.game\npm disable com.example.game\n", Device.log());
		assertTrue(WatcherService.getPackageToWatch().isEmpty());
		Intent stop = shadowOf(context).getNextStartedService();
		assertEquals(WatcherService.ACTION_STOP, stop.getAction());
		// The stop intent is delivered as the second start, and the service stops itself.
		watcher.withIntent(stop).startCommand(0, 2);
		assertTrue(shadowOf(watcher.get()).isStoppedBySelf());
		watcher.destroy();
		// Destroying the watcher drops the handler.
		assertNull(ActivityWatcher.getInstance(context).mWatcherHandler);
	}

	@Test
	public void anEnabledAppLaunchesWithoutRoot() throws Exception {
		// An enabled package needs no pm command, so the log stays empty.
		assertEquals(0, AppUtil.onLaunch(context, "com.example.game"));
		assertEquals("", Device.log());
		assertEquals("com.example.game", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
	}
}
