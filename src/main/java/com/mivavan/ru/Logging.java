package com.mivavan.ru;

import android.util.Log;

/** The app manager's error log. */
public class Logging {
	private static final String TAG = "AppManager";

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void e(Throwable throwable) {
		// String.valueOf turns a null message into the text "null".
		Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
	}
}
