package com.baidu.platformsdk.account.authenticate;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.sapi2.SapiAccountManager;

/** A Baidu login is usable only while the passport is signed in with the BDUSS it was made with. */
public class LoginValidator {

	public static boolean validate(Context context, LoginUser user) {
		return user != null && !TextUtils.isEmpty(user.getBduss())
				&& user.getBduss().equals(SapiAccountManager.getInstance().getSession("bduss"));
	}
}
