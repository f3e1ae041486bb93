/*
 * Uploads local files and directories to Box for the shared SyncTask flow. onPreExecute creates
 * the BoxConnection, which every other method needs. getBackupDest turns the flags into a
 * destination folder id, creating folders as needed. uploadDir mirrors a directory as a Box folder
 * and hands each child back to upload. uploadFile sends one file using the stored token and checks
 * the returned status.
 */
package com.mivavan.service.cloud.box;

import android.content.Context;
import android.os.Handler;
import android.support.v7.am;
import android.support.v7.at;
import android.text.TextUtils;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.SyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class BoxSyncTask extends SyncTask {

	private BoxConnection mConnection;
	private String mErrorMsg;
	/**
	 * Created on the thread that constructs the task, and passed to the upload client together
	 * with the listener.
	 */
	private Handler mHandler = new Handler();

	public BoxSyncTask(Context context) {
		super(context);
	}
	
	@Override
	protected String getBackupDest(String dest, String folderName,
			int flags) throws IOException {
		CloudEntry root = new CloudEntry();
		// Box names folders by id; the root folder is 0.
		if (TextUtils.isEmpty(dest)) {
			root.path = "0";
		} else {
			root.path = dest;
		}
		
		String parentDest;
		// For example, flags 0x280 create folderName under the root and then a folder named from
		// the current time under it, returning the id of that innermost folder. With neither bit
		// set, the root id is returned unchanged.
		if ((flags & 0x200) != 0) {
			parentDest = mConnection.createFolder(root.path, folderName).path;
		} else {
			parentDest = root.path;
		}
		
		if ((flags & 0x80) != 0) {
			
			String name = FORMAT.format(Calendar.getInstance().getTime());
			parentDest = mConnection.createFolder(parentDest, name).path;
		}
		
		return parentDest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The connection exists only from this point on, so getBackupDest and the upload methods
		// depend on onPreExecute having run first.
		mConnection = new BoxConnection(mContext);
	}

	@Override
	protected void uploadDir(File srcItems, String dest) throws IOException {
		try {
			CloudEntry entry = mConnection.createFolder(dest, srcItems.getName());
			// listFiles returns null when the path is not a directory or cannot be read; that case
			// is treated as having no children.
			File[] childrenItems = srcItems.listFiles();
			if (childrenItems != null) {
				for (File curFile : childrenItems) {
					upload(curFile, entry.path);
				}
			}
		} catch (IOException e) {
			// When shouldSkipException() returns true, the error is dropped and any remaining
			// children of this directory are not uploaded.
			if (!shouldSkipException()) {
				throw e;
			}
		}
		
	}

	@Override
	protected void uploadFile(File file, String dest) throws IOException {
		am boxClient = new am(mConnection.getToken());
		boxClient.a(new UploadListener(this), mHandler);
		
		String uploadInfo = null;
		try {
			uploadInfo = boxClient.a("upload", file, file.getName(), Long.parseLong(dest)).a();
		} catch (Exception e) {
			// The exception message is stored so that it can be checked below together with the
			// result.
			mErrorMsg = e.getMessage();
		}
		
		// Both checks run only when shouldSkipException() is false. Any result other than
		// "upload_ok", including null, then fails the upload.
		if (!shouldSkipException()) {
			if (mErrorMsg != null) {
				throw new IOException("Error : " + mErrorMsg);
			}
			if (!"upload_ok".equals(uploadInfo)) {
				throw new IOException("Error : " + uploadInfo);
			}
		}
	}

	static class UploadListener implements at
	{
		final BoxSyncTask task;

		UploadListener(BoxSyncTask task)
		{
			this.task = task;
		}

		@Override
		public void onProgress(long bytes)
		{
		}
	}
}
