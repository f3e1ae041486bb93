package com.mivavan.ru;

import android.content.Context;

import com.mivavan.util.PrefUtils;

/** The stored sort choices of the app lists. */
public class Config {
	private static Config instance;
	private final Context context;

	private Config(Context context) {
		// The application context is kept because the singleton outlives any activity that asks
		// for it.
		this.context = context.getApplicationContext();
	}

	public static synchronized Config get(Context context) {
		if (instance == null) {
			instance = new Config(context);
		}
		return instance;
	}

	public int getSortUserApp() {
		// Defaults to 0 when nothing is stored yet.
		return PrefUtils.getInt(context, "sort_user_app", 0);
	}

	public void setSortUserApp(int sort) {
		PrefUtils.setInt(context, "sort_user_app", sort);
	}

	public int getSortSysApp() {
		return PrefUtils.getInt(context, "sort_sys_app", 0);
	}

	public void setSortSysApp(int sort) {
		PrefUtils.setInt(context, "sort_sys_app", sort);
	}
}
