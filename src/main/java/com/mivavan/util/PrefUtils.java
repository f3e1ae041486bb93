package com.mivavan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Stored values in the app's default preferences, by key or by a string resource naming the key. */
public class PrefUtils {
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	/**
	 * keyRes is a string resource whose text is the key, so both overloads reach the same entry.
	 */
	public static int getInt(Context context, int keyRes, int defValue) {
		return getInt(context, context.getString(keyRes), defValue);
	}

	public static void setInt(Context context, String key, int value) {
		// apply() writes to disk later, but a read through the same preferences sees the new value
		// at once.
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void setInt(Context context, int keyRes, int value) {
		setInt(context, context.getString(keyRes), value);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void clearPref(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}
}
