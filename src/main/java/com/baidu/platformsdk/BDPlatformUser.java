/*
 * Wraps a LoginUser and exposes only its uid, display name, access token and guest flag, each read
 * from the wrapped user on every call.
 */
package com.baidu.platformsdk;

import com.baidu.platformsdk.account.coder.LoginUser;

/**
 * The logged-in user as the game sees it.
 */
public class BDPlatformUser {
	private final LoginUser user;

	BDPlatformUser(LoginUser user) {
		this.user = user;
	}

	public String getUid() {
		return user.getUid();
	}

	public String getDisplayName() {
		return user.getDisplayName();
	}

	public String getAccessToken() {
		return user.getAccessToken();
	}

	public boolean isGuest() {
		return user.isGuest();
	}
}
