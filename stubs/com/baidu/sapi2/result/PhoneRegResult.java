package com.baidu.sapi2.result;

/** Stands in for the passport SDK's PhoneReg result. */
public class PhoneRegResult extends SapiResult {
}
