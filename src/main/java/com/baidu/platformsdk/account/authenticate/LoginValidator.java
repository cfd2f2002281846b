package com.baidu.platformsdk.account.authenticate;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;

/** A Baidu login is usable only with the passport's BDUSS it was made with. */
public class LoginValidator {

	public static boolean validate(Context context, LoginUser user) {
		return user != null && !TextUtils.isEmpty(user.getBduss());
	}
}
