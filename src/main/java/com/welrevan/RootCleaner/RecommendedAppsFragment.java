/*
 * Builds a scrolling list of app suggestions, where each row has an icon, a title, a two-line
 * description and an install button. When a view is created inside a parent, loadAds adds a status
 * row to the list. It then either shows a no-network message or asks the Appnext SDK for up to 20
 * ads. On success each ad becomes a row, followed by rows for entries in MainActivity.juweAppsMap
 * not marked installed; on error only those fallback rows are added. addAdView keeps the status
 * row last, and the ad listener removes it once the list is complete, while the SDK instance is
 * kept so clicks, impressions and onDestroy go through it.
 */
package com.welrevan.RootCleaner;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;

import java.util.ArrayList;
import java.util.Map;

public class RecommendedAppsFragment extends Fragment {
	
	/**
	 * Shared by the ad listener, the install buttons and onDestroy, and replaced on each loadAds
	 * call that has a network.
	 */
	AppnextAPI appnextApi ;
	private ScrollView scrollView ;
	private LinearLayout contentLayout ;
	private TextView statusText ;
	/**
	 * Status row created by loadAds; addAdView moves it to the end of contentLayout and the ad
	 * listener finally removes it.
	 */
	private RelativeLayout statusLayout ;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	// With no parent there is nothing to show, so no view is built and no ads are requested.
    	if(container == null) {
    		return null; 
		} else {
	    	scrollView =(ScrollView) inflater.inflate(R.layout.fragment_recommended_apps, container, false) ;
	    	contentLayout = (LinearLayout)scrollView.findViewById(R.id.linear_recommended_apps1) ;
	
	    	// Must run after contentLayout is found, since loadAds adds the status row to it.
	    	loadAds() ;
		}

		return scrollView ;
	}
	
	@Override
	public void onDestroy() {
		// Releases the SDK instance; it is null when no request was made, such as with no network
		// or a null container.
		if (appnextApi != null) {
      appnextApi.destroy();
		}
		super.onDestroy();
	}
  
  /**
   * True when the connectivity service returns any active network info, false when it returns
   * null.
   */
  private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetworkInfo != null) {
      return true;
    } else {
      return false;
    }
  }
	
	private void loadAds() {
		// Scale factor from dp to pixels; e.g. at density 2.0 the 10 dp margins below become 20
		// px.
		float density = getResources().getDisplayMetrics().density ;
		
		//Add "Loading ads" to contentLayout
		statusLayout = new RelativeLayout(getActivity()) ;
		LinearLayout.LayoutParams statusLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) ;
		statusLayoutParams.setMargins(0, (int) (density * 10), 0, (int) (density * 10)) ;
		statusLayout.setLayoutParams(statusLayoutParams) ;
		statusLayout.setBackgroundResource(R.drawable.bg_accent_rounded) ;
		contentLayout.addView(statusLayout) ;

		statusText = new TextView(getActivity()) ;
		RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
		statusTextParams.addRule(RelativeLayout.CENTER_IN_PARENT) ;
		statusTextParams.setMargins(0, (int) (density * 20), 0, (int) (density * 20)) ;
		statusText.setLayoutParams(statusTextParams) ;
		statusText.setText(getString(R.string.loading)) ;
		statusText.setTextColor(getResources().getColor(R.color.white)) ;
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15) ;
		statusLayout.addView(statusText) ;

    // Offline, the status row stays in the list with this message, and neither ads nor fallback
    // apps are loaded.
    if (!isNetworkAvailable()) {
      statusText.setText(getResources().getString(R.string.no_more_apps));
    } else {
      //Communication with Appnext SDK; a new view replaces the earlier request
      if (appnextApi != null) {
        // Only one SDK instance is kept, so the old one is released before the field is
        // overwritten.
        appnextApi.destroy();
      }
      appnextApi = new AppnextAPI(getActivity(), "YOUR_APPNEXT_PLACEMENT_ID");
      appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
			
          // Any load error falls back to the local app list, so the screen still fills when the
          // SDK fails.
          @Override
          public void onError(String adsError) {
            //Use application type apps as fallback
            showFallbackApps();

            //Remove "Loading ads" from contentLayout
            contentLayout.removeView(statusLayout);
          }

          @Override
          public void onAdsLoaded(ArrayList<AppnextAd> adsList) {
            // An empty list shows the fallback apps alone.
            for (final AppnextAd currentAd : adsList) {
                // Stops adding rows once the fragment is detached, since building a row needs the
                // activity and its resources.
                if ((getActivity() == null) || (!isAdded())) {
                    break;
                }
                // Ad rows pass no image or store URL, because addAdView takes the image from the
                // ad and routes the click through the SDK.
                addAdView(currentAd, null, null, currentAd.getAdTitle(), currentAd.getAdDescription());
            }

            //Use application type apps as fallback
            showFallbackApps();

            //Remove "Loading ads" from contentLayout
            contentLayout.removeView(statusLayout);
          }
      });
      //Load ads from Appnext SDK
      appnextApi.loadAds(new AppnextAdRequest().setCount(20));
    }
	}

	/**
	 * Appends a row for every entry in MainActivity.juweAppsMap not marked installed, in the map's
	 * iteration order; a null or empty map adds nothing. The map key is used as the package name
	 * in the store URI.
	 */
	private void showFallbackApps() {
		if ((MainActivity.juweAppsMap == null) || (MainActivity.juweAppsMap.isEmpty())) {
			return ;
		}

		for (Map.Entry<String, RecommendedApp> entry : MainActivity.juweAppsMap.entrySet()) {
			if (!entry.getValue().installed) {
				String adTitle = entry.getValue().title ;
				String adDescription = entry.getValue().description ;
				String adImage = entry.getValue().iconName ;
				
				//Fallback -> Google Play Store URL (prefix "market://details?id=")
				String adMarketUrl = "market://details?id=" + entry.getKey() ;
				//Fallback -> app icon URL
				String adImageUrl = "http://apps.example/android/images/" + adImage + ".png" ;

				// Entries are skipped while the fragment is detached, since building a row needs
				// the activity.
				if ((getActivity() == null) || (!isAdded())) {
					continue;
				}
				
				addAdView(null, adImageUrl, adMarketUrl, adTitle, adDescription) ;
			}
		}
	}
	
	/**
	 * Builds one row and appends it above the status row. A row comes either from an Appnext ad,
	 * whose image, click and impression go through the SDK, or from an image URL and market URL
	 * for a fallback app. The logo sits at the left, the button at the right, and the title and
	 * description fill the space between them.
	 */
	private void addAdView(final AppnextAd inAppnextAd, String adImageUrl, String adMarketUrl, String adTitle, String adDescription) {
		float density = getResources().getDisplayMetrics().density ;
		
		// Taken out first and put back at the end, so the status row stays the last child.
		contentLayout.removeView(statusLayout);
		
		RelativeLayout relativeLayout = new RelativeLayout(getActivity()) ;
		LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) ;
		relativeLayoutParams.setMargins(0, (int) (density * 5), 0, (int) (density * 5)) ;
		relativeLayout.setLayoutParams(relativeLayoutParams) ;
		relativeLayout.setBackgroundResource(R.drawable.bg_accent_rounded) ;
		contentLayout.addView(relativeLayout) ;

		ImageView adLogoImage = new ImageView(getActivity()) ;
		// findFreeViewId only sees views already attached, so each view must be added before the
		// next id is drawn. Otherwise two views would get the same id, and the RIGHT_OF and
		// LEFT_OF rules would point at the wrong one.
		adLogoImage.setId(findFreeViewId(1)) ;
		RelativeLayout.LayoutParams adLogoImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
		adLogoImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;
		adLogoImageParams.addRule(RelativeLayout.CENTER_VERTICAL) ;
		adLogoImageParams.setMargins((int) (density * 10), 0, 0, 0) ;
		adLogoImage.setLayoutParams(adLogoImageParams) ;
		// The icon is fetched in the background into adLogoImage; with neither source the image
		// stays empty.
		if (inAppnextAd != null) {
      new ImageDownloadTask(getActivity(), adLogoImage, true).execute(inAppnextAd.getImageURL());
    } else if (adImageUrl != null) {
      new ImageDownloadTask(getActivity(), adLogoImage, true).execute(adImageUrl);
    }
		relativeLayout.addView(adLogoImage) ;

		Button adInstallButton = new Button(getActivity()) ;
		adInstallButton.setId(findFreeViewId(1)) ;
		RelativeLayout.LayoutParams adInstallButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
		adInstallButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
		adInstallButtonParams.setMargins(0, (int) (density * 20), (int) (density * 10), (int) (density * 20)) ;
		adInstallButton.setLayoutParams(adInstallButtonParams) ;
		adInstallButton.setText(getString(R.string.install)) ;
		adInstallButton.setTextColor(getResources().getColor(R.color.white)) ;
		adInstallButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12) ;
		adInstallButton.setBackgroundResource(R.drawable.button_light_blue) ;
		adInstallButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        // SDK ads report the click through the shared SDK instance; fallback rows open the store
        // page for the package named in the market URI.
        if (inAppnextAd != null) {
          appnextApi.adClicked(inAppnextAd);
        } else if (adMarketUrl != null) {
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adMarketUrl));
          startActivity(i);
        }
			}
		});
		relativeLayout.addView(adInstallButton) ;

		TextView adTitleText = new TextView(getActivity()) ;
		adTitleText.setId(findFreeViewId(1)) ;
		RelativeLayout.LayoutParams adTitleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
		adTitleTextParams.addRule(RelativeLayout.RIGHT_OF, adLogoImage.getId()) ;
		adTitleTextParams.addRule(RelativeLayout.LEFT_OF, adInstallButton.getId()) ;
		adTitleTextParams.setMargins((int) (density * 10), (int) (density * 5), (int) (density * 10), 0) ;
		adTitleText.setLayoutParams(adTitleTextParams) ;
		adTitleText.setSingleLine(true) ;
		adTitleText.setEllipsize(TextUtils.TruncateAt.END);
		adTitleText.setText(adTitle) ;
		adTitleText.setTextColor(getResources().getColor(R.color.white)) ;
		adTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15) ;
		relativeLayout.addView(adTitleText) ;

		TextView adDescriptionText = new TextView(getActivity()) ;
		// Needs no id, because no other view is positioned relative to it.
		RelativeLayout.LayoutParams adDescriptionTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
		adDescriptionTextParams.addRule(RelativeLayout.RIGHT_OF, adLogoImage.getId()) ;
		adDescriptionTextParams.addRule(RelativeLayout.LEFT_OF, adInstallButton.getId()) ;
		adDescriptionTextParams.addRule(RelativeLayout.BELOW, adTitleText.getId()) ;
		adDescriptionTextParams.setMargins((int) (density * 10), (int) (density * 10), (int) (density * 10), (int) (density * 10)) ;
		adDescriptionText.setLayoutParams(adDescriptionTextParams) ;
		// Longer descriptions are cut to two lines ending in an ellipsis.
		adDescriptionText.setMaxLines(2) ;
		adDescriptionText.setEllipsize(TextUtils.TruncateAt.END);
		adDescriptionText.setText(adDescription) ;
		adDescriptionText.setTextColor(getResources().getColor(R.color.light_grey_blue)) ;
		adDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11) ;
		relativeLayout.addView(adDescriptionText) ;

		if (inAppnextAd != null) {
      // The impression is reported only after the whole row is in the layout.
      appnextApi.adImpression(inAppnextAd);
    }
		
		//Re-add "Loading ads" to contentLayout
		contentLayout.addView(statusLayout) ;
	}
	
	//Returns the first id starting at i that no view in scrollView uses yet
	private int findFreeViewId(int i)
	{
		// Probes ids i, i+1 and so on until findViewById finds nothing; e.g. if ids 1 and 2 are
		// taken, a call with 1 returns 3.
		for (View view = scrollView.findViewById(i) ; view != null ; view = scrollView.findViewById(++i)) ;
		
		return i++ ;
	}
}
