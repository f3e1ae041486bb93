package net.norvatra.basicsdk.logging;

import net.norvatra.basicsdk.util.DebugFlags;

/** The log switches asked by the trigger monitor. */
public class DebugLog {
	/**
	 * Asked anew on each call, never stored.
	 */
	public static boolean isDebugEnabled() {
		return DebugFlags.isDebugLoggingEnabled();
	}

	public static boolean isErrorEnabled() {
		return DebugFlags.isErrorLoggingEnabled();
	}
}
