/*
 * Stand-in for the ad helper that AdUtil loads by name (an ad service, not to be had here). It
 * shows no ads and answers as the free build: hasAds() is true, so pro-only actions stay behind
 * their check.
 */
package com.mivavan.ad;

import android.app.Activity;
import android.view.ViewGroup;

import org.dalritro.ad.AdmobHelperInf;

public class AdmobHelper implements AdmobHelperInf {

    @Override
    public boolean displayInterstitial() {
        return false;
    }

    @Override
    public boolean hasAds() {
        return true;
    }

    @Override
    public void initInterstitial(Activity activity, String id) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setup(Activity activity, ViewGroup adsView, String adId, boolean test) {
    }
}
