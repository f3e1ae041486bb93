package com.mivavan.service.cloud.box;

import com.mivavan.service.cloud.AuthenHolder;

/** The Box account: user id, user name and the auth token. */
public class BoxAuthentication extends AuthenHolder {
	public static final String SERVICE = "BOX";

	public BoxAuthentication(String userId, String userName, String accessToken) {
		super(userId, userName, accessToken);
	}

	@Override
	public String getServiceName() {
		return SERVICE;
	}

	public String getAccessToken() {
		// The token is the first extra, which is stored in Tables.EXTRAS[0].
		return extras[0];
	}
}
