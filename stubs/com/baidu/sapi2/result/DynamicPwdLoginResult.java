package com.baidu.sapi2.result;

/** Stands in for the passport SDK's DynamicPwdLogin result. */
public class DynamicPwdLoginResult extends SapiResult {
}
