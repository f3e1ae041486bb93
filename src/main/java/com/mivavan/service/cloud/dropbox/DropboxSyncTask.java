/*
 * Dropbox uploader for the SyncTask flow. onPreExecute fetches the shared DropboxConnection, which
 * getBackupDest, uploadDir and uploadFile all use, so it has to run before them. getBackupDest
 * builds the remote target folder according to the flag bits. uploadDir mirrors a local directory
 * into a remote folder and hands each child back to upload, and uploadFile streams one file with
 * overwrite. shouldSkipException decides whether an error stops the run or is skipped.
 */
package com.mivavan.service.cloud.dropbox;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.SyncTask;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class DropboxSyncTask extends SyncTask {
	
	private  DropboxConnection mConnection;

	public DropboxSyncTask(Context context) {
		super(context);
	}
	
	@Override
	protected String getBackupDest(String account, String dst, int flag) throws IOException {
		CloudEntry parent = new CloudEntry();
		// An empty account means the Dropbox root "/"; otherwise the account string is used as the
		// root path.
		if(TextUtils.isEmpty(account)) {
			parent.path = "/";
		} else {
			parent.path = account;
		}
		
		String parentPath = parent.path;
		//create backup dir
		if((flag & 0x200) != 0) {
			// createFolder returns an existing folder of that name, so the folder is created only
			// on the first backup.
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
	protected void onPreExecute() {
		super.onPreExecute();
		mConnection = DropboxConnection.getInstance(mContext);
	}

	@Override
	protected void uploadDir(File dir, String parent) throws IOException {
		CloudEntry dest = null;
		try {
			dest = mConnection.createFolder(parent, dir.getName());
		} catch (IOException e) {
			e.printStackTrace();
			// When skipping is allowed, the whole directory and everything in it are left out.
			if(!shouldSkipException()) {
				throw e;
			} else {
				return;
			}
		}
		
		File[] files  = dir.listFiles();
		// A directory that cannot be listed or is empty still leaves its remote folder created.
		if(files == null || files.length <= 0)
			return;
		
		// With bit 0x20 clear, the remote children are listed once. A file is uploaded only when
		// no remote child has its name, while subdirectories are always passed on.
		if((flag & 0x20) == 0) {
			ArrayList<CloudEntry> childs = mConnection.getChilds(dest);
			for (File file : files) {
				// dir always overwrite
				// upload only file that not existed on dropbox
				if(!file.isFile() 
						|| (!CloudEntry.contains(childs, file.getName()))) {
					upload(file, dest.path);
				}
			}
		} else {
			for (File file : files) {
				// dir always overwrite
				// always upload to dropbox
				upload(file, dest.path);
			}
		}
	}
	
	@Override
	protected void uploadFile(File file, String parent) throws IOException {
		try {
			String remote = parent + "/" + file.getName();
			FileInputStream inputStream = new FileInputStream(file.getPath());
			long length = file.length();
			try {
				mConnection.getAPI().putFileOverwrite(remote, inputStream, length,
						new ProgressListener() {
							@Override
							public void onProgress(long bytes, long total) {}
						});
			} finally {
				inputStream.close();
			}
		} catch (DropboxException e) {
			e.printStackTrace();
			// DropboxFileSizeException is always rethrown. Other Dropbox errors are dropped only
			// when shouldSkipException allows, and I/O errors from opening or closing the file are
			// not caught here.
			if(!(e instanceof DropboxFileSizeException) && shouldSkipException()) {
				// skip this file
			} else {
				throw new IOException(e.getMessage());
			}
		}
	}

}
