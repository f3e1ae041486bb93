/* Stand-in for the Appnext SDK's ad request (an ad service, not served). */
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    public AppnextAdRequest setCount(int count) {
        return this;
    }
}
