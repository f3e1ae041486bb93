package com.welrevan.RootCleaner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper while background work (AsyncTasks, root shell) goes on. */
public final class Ui {
	private Ui() {
	}

	/**
	 * Polls for at most 30 s. Each turn advances the main looper 10 ms so posted results arrive.
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		// This runs what was posted while the condition turned true.
		ShadowLooper.idleMainLooper();
	}
}
