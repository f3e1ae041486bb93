package com.mivavan.service.cloud.box;

import android.content.Context;
import android.support.v7.al;

import com.mivavan.service.cloud.util.BaseTask;

import java.io.IOException;

/**
 * Background task that exchanges a login ticket for the user's token.
 */
class BoxAuthenticationActivity$4 extends BaseTask.SimpleTask<String, Void, al> {
    final BoxAuthenticationActivity activity;

    BoxAuthenticationActivity$4(BoxAuthenticationActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected al doInBackground(String... tickets) {
        al userInfo;
        try {
            userInfo = BoxConnection.getAccessToken(tickets[0]);
        } catch (IOException e) {
            // Reports the failure through the task, then returns null to end doInBackground.
            fail(e);
            userInfo = null;
        }
        return userInfo;
    }
}
