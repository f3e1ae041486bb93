package com.mivavan.service.cloud.box;

import android.os.Handler;
import android.support.v7.al;

import com.mivavan.service.cloud.util.TaskCallBack;

/**
 * Callback for one token attempt; carries the ticket and attempt count so a retry can continue the
 * count.
 */
class BoxAuthenticationActivity$3 extends TaskCallBack.SimpleTaskCallback<al> {
    final BoxAuthenticationActivity activity;
    final String ticket;
    final int tries;

    BoxAuthenticationActivity$3(BoxAuthenticationActivity activity, String ticket, int tries) {
        super();
        this.activity = activity;
        this.ticket = ticket;
        this.tries = tries;
    }

    @Override
    public void onFail(Throwable throwable) {
        // Only this status, produced by BoxConnection.getAccessToken, is retried, 500 ms later;
        // any other failure closes the activity.
        if ("error_unknown_http_response_code".equals(throwable.getMessage()))
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    activity.getAuthToken(ticket, tries + 1);
                }
            }
                    , 500L);
        else
            activity.finish();
    }

    @Override
    public void onSuccess(al userInfo) {
        activity.onAuthTokenRetreived(userInfo);
    }
}
