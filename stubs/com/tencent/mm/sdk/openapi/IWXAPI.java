package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stands in for the WeChat open SDK's API object. */
public interface IWXAPI {
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);

	/** The WeChat API level of the installed app; 0 when WeChat is not installed. */
	int getWXAppSupportAPI();
}
