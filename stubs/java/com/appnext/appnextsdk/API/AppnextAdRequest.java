/* Stand-in for the Appnext SDK's ad request (an ad service, not served). */
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    private int count;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }
}
