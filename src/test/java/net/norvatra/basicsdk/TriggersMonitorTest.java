package net.norvatra.basicsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrevan.RootCleaner.Ui;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Checks that boot, package and screen broadcasts reach TriggersMonitorService as trigger strings,
 * directly or through SRProcess.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggersMonitorTest {
	private Application context;
	private ServiceController<TriggersMonitorService> monitor;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Destroying the service unregisters its receivers, so they don't see the next test's
	 * broadcasts.
	 */
	@After
	public void tearDown() {
		if (monitor != null) {
			monitor.destroy();
		}
	}

	/** The system creates the service that was asked for. */
	private TriggersMonitorService bringUp(Intent started) {
		assertEquals(TriggersMonitorService.class.getName(), started.getComponent().getClassName());
		monitor = Robolectric.buildService(TriggersMonitorService.class, started).create().startCommand(0, 1);
		return monitor.get();
	}

	@Test
	public void aBootBringsTheMonitorUpAndItRecordsTheBoot() throws Exception {
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(context).getNextStartedService();
		// Boot may start other services first. If none is the monitor, the queue yields null and
		// this throws.
		while (!TriggersMonitorService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(context).getNextStartedService();
		}
		final TriggersMonitorService service = bringUp(started);
		// The monitor is expected to start SRProcess as its first service.
		assertEquals(SRProcess.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				// The triggers are written from another thread, so they are read under the
				// service's lock.
				synchronized (service) {
					return service.triggers.contains("boot");
				}
			}
		});
	}

	@Test
	public void installsAndRemovalsReachTheMonitorAsAppEvents() {
		TriggersMonitorService service = bringUp(new Intent(context, TriggersMonitorService.class));
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
		ShadowLooper.idleMainLooper();
		assertTrue(service.triggers.toString(), service.triggers.contains("INSTALLED com.example.game"));
		assertTrue(service.triggers.contains("REMOVED com.example.game"));
		// Triggers keep arrival order: the install comes before the removal.
		assertTrue(service.triggers.indexOf("INSTALLED com.example.game") < service.triggers.indexOf("REMOVED com.example.game"));
	}

	@Test
	public void theScreenStateReachesTheMonitorThroughSRProcess() throws Exception {
		TriggersMonitorService service = bringUp(new Intent(context, TriggersMonitorService.class));
		ServiceController<SRProcess> process = Robolectric.buildService(SRProcess.class).create();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertFalse(ScreenReceiver.screenOn);
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertTrue(ScreenReceiver.screenOn);
		// Exactly two triggers, in the order sent.
		assertEquals("[screen off, screen on]", service.triggers.toString());

		// Removing the task is expected to schedule an alarm that targets AlarmReceiver.
		process.get().onTaskRemoved(null);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());

		// With the monitor gone the screen state is still kept.
		monitor.destroy();
		// This keeps tearDown from destroying the service a second time.
		monitor = null;
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		// screenOn is static and set by ScreenReceiver, so it still changes with the monitor
		// destroyed.
		assertFalse(ScreenReceiver.screenOn);

		// A destroyed SRProcess leaves no receiver and no thread behind.
		process.destroy();
		for (ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
			assertFalse(wrapper.getBroadcastReceiver() instanceof ScreenReceiver);
		}
		process.get().keepAliveThread.join(5000);
		assertFalse(process.get().keepAliveThread.isAlive());
		// The static flag outlives the test, so it is reset to screen on for the tests that
		// follow.
		ScreenReceiver.screenOn = true;
	}
}
