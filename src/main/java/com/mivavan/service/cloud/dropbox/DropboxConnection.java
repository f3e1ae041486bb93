/*
 * Holds one shared Dropbox client and wraps folder creation and listing as CloudEntry objects. The
 * client is built from the account stored in SyncDatabase under "DROPBOX". getInstance creates it
 * lazily on first use, and reinstance replaces it after new credentials are saved; both throw
 * IllegalArgumentException when no account is stored. The session uses the app key pair from
 * resources, the stored access token pair, and app-folder or full access chosen by the
 * dropbox_app_folder boolean. Library failures reach callers as IOException.
 */
package com.mivavan.service.cloud.dropbox;

import android.content.Context;
import android.util.Log;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.R;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.dropbox.client2.DropboxEntry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AccessType;
import com.dropbox.client2.session.AppKeyPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DropboxConnection {

	private AndroidDropboxAPI mAPI;
	
	private static DropboxConnection INSTANCE;

	private DropboxConnection(Context context) {
		SyncDatabase db = SyncDatabase.getInstance(context);
		DropboxAuthentication auth = (DropboxAuthentication) db.getAuthentication("DROPBOX");
		if(auth == null) {
			throw new IllegalArgumentException("Dropbox account is not setup yet");
		}
		
		// When the resource is true, paths are relative to the app folder; otherwise they are
		// relative to the whole Dropbox.
		boolean useAppFolder = context.getResources().getBoolean(R.bool.dropbox_app_folder);
		
		AndroidAuthSession session = new AndroidAuthSession(
				getAppKey(context), 
				useAppFolder ? AccessType.APP_FOLDER : AccessType.DROPBOX,
				new AccessTokenPair(auth.getAccessKey(), auth.getAccessSecret()));
		
		mAPI = new AndroidDropboxAPI(session);
		
		mAPI.setUid(auth.getUserId());
	}
	
	public static AppKeyPair getAppKey(Context ctx) {
		return new AppKeyPair(ctx.getString(R.string.dropbox_app_key), ctx.getString(R.string.dropbox_app_secret));
	}
	
	public static DropboxConnection getInstance(Context context) {
		if(INSTANCE == null) {
			INSTANCE = new DropboxConnection(context);
		}
		return INSTANCE;
	}
	
	public static void reinstance(Context context) {
		INSTANCE = new DropboxConnection(context);
	}
	
	public static void unlink(Context context) {
		// This goes through getInstance, so it throws IllegalArgumentException when no account is
		// stored.
		DropboxConnection connection = getInstance(context);
		AndroidDropboxAPI api = connection.getAPI();
		// A session is unlinked only if it is linked, and the shared instance itself stays in
		// place.
		if(api.getSession() != null && ((AndroidAuthSession)api.getSession()).isLinked()) {
			((AndroidAuthSession)api.getSession()).unlink();
		}
	}
	
	public CloudEntry createFolder(String parent, String name) throws IOException {
		try {
			CloudEntry entry = new CloudEntry();
			// Looks up parent/name first and returns the existing entry, so repeated backups reuse
			// folders instead of creating them again. For example, "/Backup" and "Photos" give
			// "/Backup/Photos".
			try {
				DropboxEntry dEntry = mAPI.metadata(
						parent + "/" + name
						, 1, null, false, null);
				if(dEntry != null) {
					entry.name = dEntry.getFileName();
					entry.path = dEntry.path;
					entry.parent = parent;
					return entry;
				}
			} catch (DropboxException e) {
				// A lookup error, such as the folder not existing, is only printed, and the code
				// falls through to create the folder.
				e.printStackTrace();
			}
			DropboxEntry dEntry = mAPI.createFolder(parent + "/" + name);
			entry.name = dEntry.getFileName();
			entry.path = dEntry.path;
			entry.parent = parent;
			return entry;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IOException(t.getMessage());
		}
	}
	
	public AndroidDropboxAPI getAPI() {
		return mAPI;
	}
	
	public ArrayList getChilds(CloudEntry parent) throws IOException {
		try {
			// Metadata with listing turned on returns the folder's direct children in contents.
			// Each child becomes a CloudEntry whose parent is the listed folder's path.
			DropboxEntry dropBoxEntry = mAPI.metadata(parent.path, 0, null, true, null);
			List<DropboxEntry> children = dropBoxEntry.contents;
			
			ArrayList arrayList = new ArrayList();
			for (DropboxEntry child : children) {
				CloudEntry entry = new CloudEntry();
				entry.name 	= 	child.getFileName();
				entry.path	=	child.path;
				entry.parent = parent.path;
				arrayList.add(entry);
			}
			return arrayList;
		} catch (DropboxServerException e) {
			// Status 304 (not modified) returns null instead of a list, so callers have to allow a
			// null result.
			if(e.statusCode != 304) {
				throw new IOException(e.getMessage());
			} else {
				return null;
			}
		} catch (DropboxException e) {
			Log.e("SyncLog", e.getClass().getSimpleName());
			throw new IOException(e.getMessage());
		}
	}
	
}
