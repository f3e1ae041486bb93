/* Stand-in for the Appnext SDK's ad (an ad service, not served): the fields a row shows. */
package com.appnext.appnextsdk.API;

public class AppnextAd {

    private String adTitle;
    private String adDescription;
    private String imageURL;

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getImageURL() {
        return imageURL;
    }
}
