/*
 * Finishes Live sign-in once the profile request returns. It closes the progress dialog, saves the
 * profile's id and name with the helper's refresh token as an account in SyncDatabase, and ends
 * the activity with RESULT_OK. On error it only closes the dialog and shows a toast, so the
 * activity stays open.
 */
package com.mivavan.service.cloud.skydrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.LiveOperation;
import android.support.v7.LiveOperationException;
import android.support.v7.LiveOperationListener;
import android.support.v7.SkyDriveProfile;

import com.mivavan.service.cloud.db.SyncDatabase;

 class SkyDriveAuthenticationListener implements LiveOperationListener {

	final SkyDriveAuthenticationActivity activity;
	final ProgressDialog progress;
	
	SkyDriveAuthenticationListener(
			SkyDriveAuthenticationActivity activity,
			ProgressDialog progress) {
		this.activity = activity;
		this.progress = progress;
	}
	
	@Override
	public void onComplete(LiveOperation operation) {
		progress.dismiss();
		SkyDriveProfile profile = new SkyDriveProfile(operation.getResult());
		String accountId = profile.getId();
		SkyDriveAuthentication account = new SkyDriveAuthentication(
				accountId
				, profile.getName()
				, activity.mAuthen.getRefreshToken());
		
		SyncDatabase db = SyncDatabase.getInstance(activity.getApplicationContext());
		db.insertAuthentication(account);
		
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void onError(LiveOperationException exception,
			LiveOperation operation) {
		progress.dismiss();
		activity.showToast(exception.getMessage());
	}

}
