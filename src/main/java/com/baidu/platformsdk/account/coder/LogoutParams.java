/*
 * Holds the access token a logout request sends; the token is set only through create.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

/**
 * What a logout request carries.
 */
public class LogoutParams {
	private String accessToken;

	public static LogoutParams create(Context context, String accessToken) {
		LogoutParams params = new LogoutParams();
		// The token is stored as given, null included.
		params.accessToken = accessToken;
		return params;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
