package com.baidu.platformsdk.protocol;

/**
 * Switches the server sends at SDK init.
 */
public class ConstantSetting {
	private static final ConstantSetting INSTANCE = new ConstantSetting();

	private boolean guideUserToBaidu;
	private boolean bridetraOpen = true;
	private boolean perfOpen;
	private boolean realNameAuthOpen;
	private boolean realNameAuthForce;
	private boolean realNameAuthCheckWay = true;
	private boolean bindPhoneOpen;

	public static ConstantSetting getInstance() {
		return INSTANCE;
	}

	public void setGuideUserToBaidu(boolean b) {
		guideUserToBaidu = b;
	}

	public boolean isGuideUserToBaidu() {
		return guideUserToBaidu;
	}

	public void setBridetraOpen(boolean b) {
		bridetraOpen = b;
	}

	public boolean isBridetraOpen() {
		return bridetraOpen;
	}

	public void setPerfOpen(boolean b) {
		perfOpen = b;
	}

	public void setRealNameAuthOpen(boolean b) {
		realNameAuthOpen = b;
	}

	public boolean isRealNameAuthOpen() {
		return realNameAuthOpen;
	}

	public void setRealNameAuthForce(boolean b) {
		realNameAuthForce = b;
	}

	public boolean isAuthMandatory() {
		return realNameAuthForce;
	}

	public void setRealNameAuthCheckWay(boolean b) {
		realNameAuthCheckWay = b;
	}

	public boolean isLoginAuthOpen() {
		return realNameAuthCheckWay;
	}

	public void setBindPhoneOpen(boolean b) {
		bindPhoneOpen = b;
	}

	public boolean isBindPhoneOpen() {
		return bindPhoneOpen;
	}
}
