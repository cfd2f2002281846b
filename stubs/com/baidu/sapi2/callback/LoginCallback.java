package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.LoginResult;

/** Stands in for the passport SDK's login callback. */
public interface LoginCallback extends SapiCallback<LoginResult> {
	void onCaptchaRequired(LoginResult result);

	void onProxyActionRequired(LoginResult result);

	void onLoginTypeConflict(LoginResult result);
}
