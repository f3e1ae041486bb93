package com.mivavan.service.cloud.dropbox;

import com.mivavan.service.cloud.AuthenHolder;

/** The Dropbox account: uid, display name and the access token pair. */
public class DropboxAuthentication extends AuthenHolder {
	public static final String SERVICE = "DROPBOX";

	public DropboxAuthentication(String userId, String userName, String accessKey, String accessSecret) {
		super(userId, userName, accessKey, accessSecret);
	}

	@Override
	public String getServiceName() {
		return SERVICE;
	}

	/**
	 * The token pair sits in the holder's extras: the key at index 0, the secret at index 1.
	 */
	public String getAccessKey() {
		return extras[0];
	}

	public String getAccessSecret() {
		return extras[1];
	}
}
