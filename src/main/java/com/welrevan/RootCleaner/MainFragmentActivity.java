package com.welrevan.RootCleaner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts AppsListFragment, with the app lists StartActivity handed to it.
 */
public class MainFragmentActivity extends FragmentActivity {
	/**
	 * The most recently created instance. onDestroy clears it only if it is still this one, so a
	 * late destroy of an older instance leaves a newer one in place.
	 */
	private static MainFragmentActivity shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shown = this;
		if (savedInstanceState == null) {
			// Only on first creation. After a restart the fragment manager restores the fragment.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AppsListFragment()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		if (shown == this) {
			shown = null;
		}
		super.onDestroy();
	}

	/** With true, the shown instance is finished; false keeps it. */
	public static void finishActivity(boolean finish) {
		if (finish && shown != null) {
			shown.finish();
		}
	}
}
