package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetDynamicPwdResult;

/** Stands in for the passport SDK's dynamic-password callback. */
public interface GetDynamicPwdCallback extends SapiCallback<GetDynamicPwdResult> {
	void onCaptchaRequired(GetDynamicPwdResult result);
}
