package com.baidu.sapi2.result;

/** Stands in for the passport SDK's GetRegCode result. */
public class GetRegCodeResult extends SapiResult {
}
