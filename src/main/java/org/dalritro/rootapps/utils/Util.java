package org.dalritro.rootapps.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class Util {
	/**
	 * Whether list headers must stand outside the list: on Android 2.x a header added to a list
	 * breaks its filtering.
	 */
	public static boolean isVersionBug() {
		// HONEYCOMB is API 11, so this holds for API 10 and below.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	/** Opens the app's store page, in the store app or else on the web. */
	public static void onMarketAppLaunch(Context context, String pkg) {
		try {
			// The market: scheme goes to the store app. NEW_TASK is needed because the context may
			// not be an activity.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
