package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetRegCodeResult;

/** Stands in for the passport SDK's register-code callback. */
public interface GetRegCodeCallback extends SapiCallback<GetRegCodeResult> {
	void onPhoneNumberExist(GetRegCodeResult result);
}
