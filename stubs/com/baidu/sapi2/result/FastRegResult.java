package com.baidu.sapi2.result;

/** Stands in for the passport SDK's FastReg result. */
public class FastRegResult extends SapiResult {
}
