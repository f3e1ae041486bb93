/*
 * Static front for an ad helper that is created by class name at runtime, so the ad code may be
 * absent; then the ad calls do nothing or return false. One shared helper is created on demand by
 * init from hasAd, setup and initInterstitial, while the lifecycle methods only forward to it if
 * it exists. Interstitials are shown only when the random draw in initInterstitial succeeded.
 * Point counters are ints kept in preferences by key.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;

import com.mivavan.about.R;
import com.mivavan.util.PrefUtils;

public class AdUtil {

	private static AdmobHelperInf ad = null;
	/**
	 * Set by each initInterstitial; until a draw succeeds, displayInterstitial returns false.
	 */
	private static boolean showInterstitial = false;

	public static void destroy() {
		try {
			if (ad != null)
				ad.onDestroy();
		} catch (Throwable t) {
		}
	}

	public static final boolean displayInterstitial() {
		try {
			if (showInterstitial)
				return ad.displayInterstitial();
		} catch (Throwable t) {
		}
		return false;
	}

	public static final int getPoint(Context context, String key) {
		return PrefUtils.getInt(context, key, 0);
	}

	public static boolean hasAd() {
		try {
			if (ad == null)
				init();

			if (ad != null)
				return ad.hasAds();
		} catch (Throwable t) {
		}
		return false;
	}

	public static final void increasePoint(Context context, String key) {
		increasePoint(context, key, 1);
	}

	/**
	 * Missing keys count as 0; with 4 stored and i = 2, 6 is written.
	 */
	public static final void increasePoint(Context context, String key, int i) {
		int point = getPoint(context, key);
		PrefUtils.setInt(context, key, point + i);
	}

	/**
	 * Any failure leaves ad null, so a later call tries again.
	 */
	private static void init() {
		try {
			if (ad == null)
				ad = (AdmobHelperInf) Class.forName(
						"com.mivavan.ad.AdmobHelper").newInstance();
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		} catch (ClassNotFoundException e) {
		} catch (Throwable t) {
		}
	}

	public static final void initInterstitial(Activity activity, String id,
			int ratio) {
		try {
			// ratio is a percentage: 30 shows an interstitial on about 30 percent of calls, and 0
			// or less never.
			showInterstitial = rand(ratio);
			if (showInterstitial) {
				init();
				ad.initInterstitial(activity, id);
			}
		} catch (Throwable t) {
		}
	}

	public static void pause() {
		try {
			if (ad != null)
				ad.onPause();
		} catch (Throwable t) {
		}
	}

	public static final boolean rand(int ratio) {
		if (ratio >= 100)
			return true;
		// Math.random() * 100 lies in [0, 100), so the comparison holds for roughly ratio percent
		// of draws.
		return Math.random() * 100 < ratio;
	}

	public static final void resetPoint(Context context, String key) {
		PrefUtils.clearPref(context, key);
	}

	public static void resume() {
		try {
			if (ad != null)
				ad.onResume();
		} catch (Throwable t) {
		}
	}

	/**
	 * A debuggable build requests test ads.
	 */
	public static void setup(Activity activity, int adsView) {
		// Test ads only in a debuggable build.
		setup(activity, (ViewGroup) activity.findViewById(adsView),
				(activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

	public static void setup(Activity activity, ViewGroup adsView, boolean test) {
		try {
			if (ad == null)
				init();

			if (ad != null) {
				// The ad unit id comes from resources.
				String adId = activity.getString(R.string.ad_id);
				ad.setup(activity, adsView, adId, test);
			}
		} catch (Throwable t) {
		}
	}

}
