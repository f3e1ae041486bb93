/*
 * Extends DropboxAPI with a public uid field, which DropboxConnection sets from the stored Dropbox
 * user id.
 */
package com.mivavan.service.cloud.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

public class AndroidDropboxAPI extends DropboxAPI {

	public String uid;
	
	public AndroidDropboxAPI(AndroidAuthSession session) {
		super(session);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
