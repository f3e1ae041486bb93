/*
 * SkyDrive uploader for the SyncTask flow. getBackupDest finds or creates the backup folder under
 * the SkyDrive root and, with bit 0x80, a dated subfolder. uploadDir creates the remote folder and
 * passes every child back to upload. uploadFile sends only files whose extension appears in the
 * supported_filetype resource. Remote folders are addressed by item id, so the parent strings
 * passed around are ids, and shouldSkipException decides whether an error stops the run.
 */
package com.mivavan.service.cloud.skydrive;

import android.content.Context;
import android.support.v7.LiveOperation;
import android.support.v7.LiveOperationException;
import android.support.v7.UploadProgressListener;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.R;
import com.mivavan.service.cloud.SyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class SkyDriveSyncTask extends SyncTask {
	private SkyDriveConnection mConnection;
	/**
	 * Extension list read once from resources and matched against lower-cased extensions.
	 */
	private List mSupportedFileType;

	public SkyDriveSyncTask(Context context) {
		super(context);
		mSupportedFileType = Arrays.asList(context.getResources().getStringArray(R.array.supported_filetype));
	}
	
	@Override
	protected String getBackupDest(String account, String dst, int flag) throws IOException {
		CloudEntry parent = new CloudEntry();
		// Every backup starts under the user's SkyDrive root.
		parent.path = "me/skydrive";
		
		// reuse an existing backup dir with the same name
		String parentPath = null;
		ArrayList<CloudEntry> childs = mConnection.getChilds(parent);
		for (CloudEntry cloudEntry : childs) {
			// If several children share the name, the last one listed wins, because the loop does
			// not stop at the first match.
			if(dst.equals(cloudEntry.name)) {
				parentPath = cloudEntry.path;
			}
		}
		//create backup dir
		if(TextUtils.isEmpty(parentPath)) {
			CloudEntry backupDir = mConnection.createFolder(parent.path
					, dst);
			
			parentPath = backupDir.path;
		}
		
		// sub dir named by the current date
		if((flag & 0x80) != 0) {
			String subDir = FORMAT.format(Calendar.getInstance().getTime());
			CloudEntry dir = mConnection.createFolder(parentPath
					, subDir);
			parentPath = dir.path;
		}
		return parentPath;
	}

	@Override
	protected void uploadDir(File dir, String parent) throws IOException {
		CloudEntry dest = null;
		try {
			dest = mConnection.createFolder(parent, dir.getName());
		} catch (IOException e) {
			if(!shouldSkipException()) {
				throw e;
			} else {
				return;
			}
		}
		
		File[] files  = dir.listFiles();
		if(files == null)
			return;
		// Remote files are not compared, so every child is uploaded again on each run.
		for (File file : files) {
			upload(file, dest.path);
		}
	}

	@Override
	protected void uploadFile(File file, String parent) throws IOException {
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
		//check filetype before uploading
		if(mSupportedFileType.contains(extension.toLowerCase())) {
			SkyDriveAuthenHelper authen = mConnection.getSkyDriveAuthentication();
			authen.initSyncronyous();
			FileInputStream in = new FileInputStream(file);
			try {
				LiveOperation result = authen.getConnectClient().upload(parent
						, file.getName()
						, in
						, file.length()
						, true, new UploadProgressListener() {
							@Override
							public void onProgress(long total, long current) {
							}
						});
				JSONObject resultJSON = result.getResult();
				// An error response is ignored when skipping is allowed; otherwise its message is
				// thrown.
				if(resultJSON.has("error")) {
					 String message = resultJSON.optJSONObject("error").optString("message");
					 if(!shouldSkipException()) {
						 throw new IOException(message);
					 }
				}
			} catch (LiveOperationException e) {
				// A lost connection always fails the upload. Otherwise the error is skipped when
				// shouldSkipException allows.
				if(!authen.isConnected() || !shouldSkipException()) {
					throw new IOException(e.getMessage());
				}
			} finally {
				in.close();
			}
						
		} else {
			// Unsupported files fail the run unless skipping is allowed.
			if(!shouldSkipException())
				throw new IOException("File type is not supported by SkyDrive.");
		}
	}

}
