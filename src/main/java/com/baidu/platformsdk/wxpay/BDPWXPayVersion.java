package com.baidu.platformsdk.wxpay;

/**
 * The versions of the WeChat pay plugin and of WeChat on the device; 0 for what is missing.
 */
public class BDPWXPayVersion {

	private final int plugInSdkVersion;
	private final int plugInVersion;
	private final int weiXinVersion;

	public BDPWXPayVersion(int plugInSdkVersion, int plugInVersion, int weiXinVersion) {
		this.plugInSdkVersion = plugInSdkVersion;
		this.plugInVersion = plugInVersion;
		this.weiXinVersion = weiXinVersion;
	}

	public int getWeiXinPlugInSDKVersion() {
		return plugInSdkVersion;
	}

	public int getWeiXinPlugInVersion() {
		return plugInVersion;
	}

	public int getWeiXinVersion() {
		return weiXinVersion;
	}
}
