/*
 * Contract the runtime-created ad helper fulfils for AdUtil: banner setup, interstitial setup and
 * display, an availability check, and lifecycle forwarding.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.view.ViewGroup;

public interface AdmobHelperInf {

	public boolean displayInterstitial();

	public boolean hasAds();

	public void initInterstitial(final Activity activity, String id);

	public void onDestroy();

	public void onPause();

	public void onResume();

	public void setup(Activity activity, ViewGroup adsView,
			String adId, boolean test);
}
