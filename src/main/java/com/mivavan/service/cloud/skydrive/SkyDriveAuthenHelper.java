/*
 * Signs a user in to Live in one of two ways. loginAsync runs an interactive login and reports to
 * a callback, while initSyncronyous logs in silently with the stored refresh token. Both paths
 * share the session, client, connected flag and refresh token fields. SkyDriveConnection and
 * SkyDriveSyncTask call initSyncronyous before each request. getConnectClient returns null until a
 * login has completed.
 */
package com.mivavan.service.cloud.skydrive;

import android.app.Activity;
import android.content.Context;
import android.support.v7.LiveAuthClient;
import android.support.v7.LiveAuthException;
import android.support.v7.LiveAuthListener;
import android.support.v7.LiveConnectClient;
import android.support.v7.LiveConnectSession;
import android.support.v7.LiveStatus;

import com.mivavan.service.cloud.util.TaskCallBack.SimpleTaskCallback;

import java.io.IOException;
import java.util.Arrays;

/**
 * Wraps Live sign-in. It keeps the session, the client and the refresh token, plus the last auth
 * error, which the next check rethrows once.
 */
public class SkyDriveAuthenHelper {

	LiveConnectClient mConnectClient;
	LiveConnectSession mSession;
	/**
	 * Set only from the status of a completed login. Once it is true, initSyncronyous returns at
	 * once without checking the session again.
	 */
	boolean isConnected = false;

	private Context mContext;

	private LiveAuthClient mAuthClient;

	private String mUserId = null;

	String mRefreshToken = null;

	/**
	 * Written by the silent-login listener and its catch block, then read and cleared by
	 * tryThrowException.
	 */
	LiveAuthException mAuthenEx;

	public SkyDriveAuthenHelper(Context context, final String userId,
			final String refreshToken) {
		super();
		this.mContext = context;
		this.mUserId = userId;
		mRefreshToken = refreshToken;

	}

	/**
	 * Listener for the interactive login. On completion it stores the session, builds a client and
	 * takes the new refresh token from the session; the callback receives whether the status was
	 * CONNECTED.
	 */
	private LiveAuthListener genListener(
			final SimpleTaskCallback<Boolean> callback) {
		LiveAuthListener listener = new LiveAuthListener() {

			@Override
			public void onAuthComplete(LiveStatus status,
					LiveConnectSession session, Object userState) {
				mSession = session;
				mConnectClient = new LiveConnectClient(session);
				isConnected = status == LiveStatus.CONNECTED;
				mRefreshToken = session.getRefreshToken();
				callback.onSuccess(isConnected);
			}

			@Override
			public void onAuthError(LiveAuthException e, Object userState) {
				isConnected = false;
				// onFail runs before the token is cleared, so a callback that reads
				// getRefreshToken still sees the old value.
				callback.onFail(e);
				mRefreshToken = null;
			}
		};
		return listener;
	}

	/**
	 * A stored auth error is thrown once and cleared, so the next initSyncronyous call tries to log
	 * in again.
	 */
	private void tryThrowException() throws IOException {
		if (mAuthenEx != null) {
			LiveAuthException e = mAuthenEx;
			mAuthenEx = null;
			throw new IOException(e.getMessage());
		}
	}

	public LiveConnectClient getConnectClient() {
		return mConnectClient;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void initSyncronyous() throws IOException {
		tryThrowException();
		if (isConnected)
			return;
		// Without a context no login is tried, and the call returns quietly with isConnected still
		// false.
		if (mContext == null)
			return;
		mAuthClient = new LiveAuthClient(mContext, "YOUR_LIVE_CLIENT_ID");
		try {
			// The stored refresh token is passed so that login can succeed without a UI. The
			// checks below see only what the listener has set by the time login returns.
			mAuthClient.login(Arrays.asList(SkyDriveConnection.SCOPES),
					new LiveAuthListener() {

						@Override
						public void onAuthError(LiveAuthException exception,
								Object userState) {
							mAuthenEx = exception;
							isConnected = false;
							mRefreshToken = null;
						}

						@Override
						public void onAuthComplete(LiveStatus status,
								LiveConnectSession session, Object userState) {
							mAuthenEx = null;
							mSession = session;
							mConnectClient = new LiveConnectClient(session);
							isConnected = status == LiveStatus.CONNECTED;
						}

					}, mRefreshToken);
		} catch (LiveAuthException e) {
			mAuthenEx = e;
			isConnected = false;
		}
		// An error reported by the listener or caught above is thrown first, with its message.
		// Otherwise a login that did not reach CONNECTED fails with a generic message.
		tryThrowException();
		if (!isConnected) {
			throw new IOException("Authentication failed");
		}
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void loginAsync(Activity activity,
			final SimpleTaskCallback<Boolean> callback) {
		// This path uses the activity, and the outcome is reported through the callback rather
		// than by an exception.
		mAuthClient = new LiveAuthClient(activity, "YOUR_LIVE_CLIENT_ID");
		mAuthClient.login(activity, Arrays.asList(SkyDriveConnection.SCOPES),
				genListener(callback));
	}
}
