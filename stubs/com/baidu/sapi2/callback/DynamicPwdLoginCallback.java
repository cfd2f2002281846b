package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.DynamicPwdLoginResult;

/** Stands in for the passport SDK's dynamic-password login callback. */
public interface DynamicPwdLoginCallback extends SapiCallback<DynamicPwdLoginResult> {
}
