package com.mivavan.service.cloud.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.al;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivavan.service.cloud.R;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.util.BaseTask;
import com.mivavan.service.cloud.util.TaskCallBack;

import java.io.IOException;

public class BoxAuthenticationActivity extends Activity {

    WebView mLoginWebView;
    private boolean mAuthTokenFound = false;

    /**
     * Retrieve authorization token after completing login in web view.
     */
    final void getAuthToken(final String ticket,  int tries) {
        // Gives up after five attempts; retries come only from the delayed callback in onFail.
        if (tries >= 5) {
            finish();
            return;
        }

        new BoxAuthenticationActivity$4(this, this)
                .setCallback(new BoxAuthenticationActivity$3(this, ticket, tries))
                .execute(ticket);

    }

    /**
     * Guarded by mAuthTokenFound because several page loads can each trigger a token request; only
     * the first result is stored and closes the activity.
     */
    final void onAuthTokenRetreived(al authToken) {
        if (!mAuthTokenFound) {
            mAuthTokenFound = true;
            BoxAuthentication box = new BoxAuthentication(authToken.b(),
                    authToken.b(), authToken.a());

            SyncDatabase db = SyncDatabase.getInstance(getApplicationContext());
            // insertAuthentication replaces any existing row for the same service.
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
                // The "{ticket}" placeholder stays literal in the path; the ticket itself reaches
                // the server only inside the encoded org_name parameter.
                mLoginWebView.loadUrl("https://www.box.com/api/1.0/auth/{ticket}?redirect_url=" + COM_SITE + "auth/mivavan_redirect&org_name=" + encodedPath);
                loadingDialog.dismiss();
                loadingDialog.cancel();

                mLoginWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Waits 500 ms after each page start so getUrl() reflects the page being
                        // loaded before it is inspected.
                        Handler uiHandler = new Handler();
                        uiHandler.postDelayed( new Runnable() {
                            public void run() {
                                Uri parseUri = Uri.parse(mLoginWebView.getUrl());
                                // The fragment is checked before the query; only a value that
                                // splits on ':' into exactly two parts triggers a token request,
                                // using the first part.
                                parseUri = Uri.withAppendedPath(parseUri, "?boxapi=123456");

                                // Check if the url's fragment or query contains '❤';
                                // if so, request the auth token with the ticket it carries.
                                if (parseUri.getFragment() != null && parseUri.getFragment().contains("❤")) {
                                    String[] result = parseUri.getFragment().split(":");
                                    if (result.length == 2) {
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

}
