package com.baidu.sapi2.result;

/** Stands in for the passport SDK's GetDynamicPwd result. */
public class GetDynamicPwdResult extends SapiResult {
}
