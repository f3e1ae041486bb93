package net.norvatra.basicsdk.util;

import android.util.Log;

/**
 * The SDK's log switches, asked before each log call; set through the "basicsdk" log tag
 * (setprop log.tag.basicsdk). Errors are logged unless the tag is set to SUPPRESS.
 */
public class DebugFlags {
	static final String TAG = "basicsdk";

	public static boolean isDebugLoggingEnabled() {
		// Log.isLoggable holds for the given level and above. The default level is INFO, so debug
		// is off until the tag is set lower.
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static boolean isInfoLoggingEnabled() {
		return Log.isLoggable(TAG, Log.INFO);
	}

	public static boolean isErrorLoggingEnabled() {
		// ERROR is above the default INFO, so errors are logged unless the tag is set to SUPPRESS.
		return Log.isLoggable(TAG, Log.ERROR);
	}
}
