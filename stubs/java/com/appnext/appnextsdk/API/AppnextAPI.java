/*
 * Stand-in for the Appnext ad SDK (an ad service, not served). There is no ad network here, so
 * every load reports onError on the main thread, as the SDK does when no ads can be had.
 */
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AppnextAPI {

    public interface AppnextAdListener {
        void onError(String error);

        void onAdsLoaded(ArrayList<AppnextAd> ads);
    }

    private AppnextAdListener listener;
    private boolean destroyed;

    /**
     * Both arguments are ignored, so every placement behaves alike.
     */
    public AppnextAPI(Context context, String placementId) {
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(AppnextAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError("No Ads");
                }
            }
        });
    }

    public void adClicked(AppnextAd ad) {
    }

    public void adImpression(AppnextAd ad) {
    }

    public void destroy() {
        destroyed = true;
    }
}
