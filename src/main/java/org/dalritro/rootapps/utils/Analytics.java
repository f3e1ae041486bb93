package org.dalritro.rootapps.utils;

import android.content.Context;
import android.util.Log;

/** Stands in for the analytics service: each event is logged. */
public class Analytics {
	private static final String TAG = "Analytics";

	public static void sendMainAction(Context context, String action, String label) {
		// Each event is one info line under the Analytics tag, for example "main: clean / quick".
		Log.i(TAG, "main: " + action + " / " + label);
	}

	public static void sendInstallerAction(Context context, String action) {
		Log.i(TAG, "installer: " + action);
	}
}
