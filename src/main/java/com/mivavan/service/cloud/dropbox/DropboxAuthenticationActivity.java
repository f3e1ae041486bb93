/*
 * Runs Dropbox sign-in and saves the account it produces. onCreate builds a DropboxAPI from the
 * app key pair and starts authentication, which leaves this activity. When the user comes back,
 * onResume sees the succeeded session, completes it and calls postAuthenDropbox. That method
 * fetches the account info on a background task, stores uid, display name and token pair through
 * SyncDatabase, rebuilds the shared DropboxConnection and finishes with RESULT_OK. A null account
 * info finishes with RESULT_CANCELED.
 */
package com.mivavan.service.cloud.dropbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.util.BaseTask.SimpleTask;
import com.mivavan.service.cloud.util.TaskCallBack.SimpleTaskCallback;
import com.dropbox.client2.AccountInfo;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AccessType;

public class DropboxAuthenticationActivity extends Activity {
	
	DropboxAPI mAuthenApi;
	
	/**
	 * Set once authentication has been started, so onResume checks the session only after onCreate
	 * has launched the sign-in.
	 */
	private boolean mAuthenRequested = false;
	
	private void postAuthenDropbox() {
		final ProgressDialog dialog = ProgressDialog.show(this, null, "Please wait...");
		SimpleTaskCallback<AccountInfo> callback = new SimpleTaskCallback<AccountInfo>() {
			
			@Override
			public void onFail(Throwable ex) {
				dialog.dismiss();
				// On failure the progress dialog is replaced by an error alert, and the activity
				// stays open.
				new AlertDialog.Builder(DropboxAuthenticationActivity.this)
					.setMessage(ex.getMessage())
					.setTitle("ERROR")
					.create()
					.show();
			}
			
			@Override
			public void onSuccess(AccountInfo info) {
				try {
					dialog.dismiss();
				} catch (Throwable t) {
					t.printStackTrace();
				}
				// A null result ends the flow as cancelled, and nothing is stored.
				if(info == null) {
					setResult(RESULT_CANCELED);
					finish();
				} else {					
					
					AndroidAuthSession session = ((AndroidAuthSession) mAuthenApi.getSession());
					
					AccessTokenPair accessToken = session.getAccessTokenPair();
					
					// This token pair is read from the session after finishAuthentication. It is
					// what DropboxConnection later rebuilds its session from.
					DropboxAuthentication account = new DropboxAuthentication(
							String.valueOf(info.uid)
							,info.displayName
							,accessToken.key
							,accessToken.secret);
					SyncDatabase db = SyncDatabase.getInstance(getApplicationContext());
					db.insertAuthentication(account);
					
					// DropboxConnection keeps one shared instance. Replacing it here makes it load
					// the account just inserted instead of any earlier one.
					DropboxConnection.reinstance(DropboxAuthenticationActivity.this);
					
					setResult(RESULT_OK);
					finish();
				}
			}            
        };
        
        new SimpleTask<Void, Void, AccountInfo>(this) {
        	
        	protected AccountInfo doInBackground(Void... params) {
        		AccountInfo info = null;
        		try {
					info = mAuthenApi.accountInfo();
				} catch (DropboxException e) {
					// The exception is handed to fail(e), and info stays null as the task's
					// result.
					fail(e);
				}
        		return info;
        	};
        	
        }.setCallback(callback)
        	.execute();
 	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAuthenApi = new DropboxAPI(
					new AndroidAuthSession(
									DropboxConnection.getAppKey(this)
									, AccessType.DROPBOX
									));
		((AndroidAuthSession) mAuthenApi.getSession()).startAuthentication(this);
		mAuthenRequested = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mAuthenRequested && mAuthenApi != null) {
			AndroidAuthSession session = (AndroidAuthSession) mAuthenApi.getSession();
			if(session.authenticationSucceeded()) {
				Log.e("SyncLog", "AUTHEN SUCCESS!!!!!!!!!!!");
				try {
					// finishAuthentication throws IllegalStateException when the session cannot be
					// completed. The toast then shows the message, and the activity closes without
					// calling setResult.
					session.finishAuthentication();
					postAuthenDropbox();
				} catch (IllegalStateException e) {
					Toast.makeText(DropboxAuthenticationActivity.this,
							"Couldn't authenticate with Dropbox:"
									+ e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					DropboxAuthenticationActivity.this.finish();
				}
			}
		}
	}


}
