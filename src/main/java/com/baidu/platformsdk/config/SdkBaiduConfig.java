package com.baidu.platformsdk.config;

/**
 * The Baidu passport app settings the server sends at SDK init.
 */
public class SdkBaiduConfig {
	private String appId;
	private String appKey;
	private String tpl;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getTpl() {
		return tpl;
	}

	public void setTpl(String tpl) {
		this.tpl = tpl;
	}
}
