/*
 * Signs a user in to Box through a web view and stores the resulting account. onCreate shows a
 * progress dialog and fetches a ticket on a background task, then loads the Box auth page. A
 * WebViewClient then checks the web view's current URL 500 ms after each page start. When that URL
 * carries a two-part "ticket:❤"-style value, getAuthToken runs TokenTask. TokenCallback either
 * retries after 500 ms or closes the activity. The first successful token is saved in
 * SyncDatabase, and the activity finishes with RESULT_OK.
 */
package com.mivavan.service.cloud.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.box.androidlib.User;
import com.mivavan.service.cloud.R;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.util.BaseTask;
import com.mivavan.service.cloud.util.TaskCallBack;

import java.io.IOException;

public class BoxAuthenticationActivity extends Activity {

    WebView mLoginWebView;
    /**
     * This is set by the first stored token, so tokens that arrive later are ignored. Several page
     * starts can each begin their own retry chain.
     */
    private boolean mAuthTokenFound = false;

    /**
     * Retrieve authorization token after completing login in web view.
     */
    final void getAuthToken(final String ticket,  int tries) {
        // tries starts at 0, so at most five requests (tries 0 to 4) are made per chain. The sixth
        // call closes the activity without setting a result.
        if (tries >= 5) {
            finish();
            return;
        }

        // The callback carries the ticket and the count so that a retryable failure can call this
        // method again.
        new TokenTask(this, this)
                .setCallback(new TokenCallback(this, ticket, tries))
                .execute(ticket);

    }

    final void onAuthTokenRetreived(User authToken) {
        if (!mAuthTokenFound) {
            mAuthTokenFound = true;
            // The user's login is passed for both of the first two constructor arguments, and the
            // token is passed as the third.
            BoxAuthentication box = new BoxAuthentication(authToken.getLogin(),
                    authToken.getLogin(), authToken.getAuthToken());

            SyncDatabase db = SyncDatabase.getInstance(getApplicationContext());
            // insertAuthentication deletes any row with the same service name first, so only one
            // Box account is kept.
            db.insertAuthentication(box);

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.box_authentication);
        mLoginWebView = (WebView) findViewById(R.id.loginWebView);
        mLoginWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mLoginWebView.getSettings().setJavaScriptEnabled(true);

        // Dismissed in onSuccess, and in onFail, which closes the activity.
        final ProgressDialog loadingDialog = ProgressDialog.show(this, null, "Please wait...");

        // getTicket throws IOException for any status other than "get_ticket_ok". That exception
        // is handed to fail and the task returns null.
        new BaseTask.SimpleTask<Void, Void, String>(this) {

            @Override
            protected String doInBackground(Void... params) {
                String ticket = null;
                try {
                    ticket = BoxConnection.getTicket();
                } catch (IOException e) {
                    fail(e);
                }
                return ticket;
            }

        }.setCallback(new TaskCallBack.SimpleTaskCallback<String>() {

            @Override
            public void onSuccess(String result) {
                String ticket = result;
                String COM_SITE = "https://www.box.com/";
                String encodedPath = Uri.encode( COM_SITE + "api/1.0/auth/" + ticket);
                mLoginWebView.loadUrl("https://www.box.com/api/1.0/auth/{ticket}?redirect_url=" + COM_SITE + "auth/mivavan_redirect&org_name=" + encodedPath);
                loadingDialog.dismiss();
                loadingDialog.cancel();

                mLoginWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // The Handler is created on the thread that delivers onPageStarted. The
                        // check reads mLoginWebView.getUrl() when it runs, not the url argument,
                        // so it sees wherever the page is 500 ms later.
                        Handler uiHandler = new Handler();
                        uiHandler.postDelayed( new Runnable() {
                            public void run() {
                                Uri parseUri = Uri.parse(mLoginWebView.getUrl());
                                parseUri = Uri.withAppendedPath(parseUri, "?boxapi=123456");

                                // Check if the url's fragment or query contains '❤';
                                // if so, request the auth token with the ticket it carries.
                                if (parseUri.getFragment() != null && parseUri.getFragment().contains("❤")) {
                                    // For example, a fragment "abc:❤" splits into ["abc", "❤"],
                                    // which has length 2, so "abc" is requested as the ticket.
                                    // Values with zero or more than one colon are ignored.
                                    String[] result = parseUri.getFragment().split(":");
                                    if (result.length == 2) {
                                        // Each matching page start begins a fresh chain at tries
                                        // 0.
                                        getAuthToken( result[0], 0);
                                    }
                                } else if (parseUri.getQuery() != null && parseUri.getQuery().contains("❤")) {
                                    String[] result = parseUri.getQuery().split(":");
                                    if (result.length == 2) {
                                        getAuthToken( result[0], 0);
                                    }
                                }
                            }
                        },500);
                    };
                });


            }

            @Override
            public void onFail(Throwable ex) {
                loadingDialog.dismiss();
                finish();
            }

        }).execute();



    }

    /**
     * A static class that keeps an explicit reference to the activity plus the ticket and attempt
     * count needed to schedule the next retry.
     */
    static class TokenCallback extends TaskCallBack.SimpleTaskCallback<User> {
        final BoxAuthenticationActivity activity;
        final String ticket;
        final int tries;

        TokenCallback(BoxAuthenticationActivity activity, String ticket, int tries) {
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
                        // Incrementing tries here is what lets getAuthToken stop after five
                        // attempts.
                        activity.getAuthToken(ticket, tries + 1);
                    }
                }
                        , 500L);
            else
                activity.finish();
        }

        @Override
        public void onSuccess(User userInfo) {
            activity.onAuthTokenRetreived(userInfo);
        }
    }

    static class TokenTask extends BaseTask.SimpleTask<String, Void, User> {
        final BoxAuthenticationActivity activity;

        TokenTask(BoxAuthenticationActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        protected User doInBackground(String... tickets) {
            User userInfo;
            try {
                // Only the first ticket passed to execute is used. Failing statuses arrive here as
                // IOException.
                userInfo = BoxConnection.getAccessToken(tickets[0]);
            } catch (IOException e) {
                // The failure is passed to fail, and the task returns null as its result.
                fail(e);
                userInfo = null;
            }
            return userInfo;
        }
    }
}
