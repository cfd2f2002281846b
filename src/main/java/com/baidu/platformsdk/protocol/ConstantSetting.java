/*
 * Holds one process-wide set of server switches: boolean flags with setters and getters, and a
 * string map of login-page switches that setLoginSwitches fills from an SDK-init reply body. The
 * map gets its defaults in an instance initializer, so getters return those until the server
 * overrides a key, and null for keys with no default. Map reads and writes go through two
 * synchronized methods, so threads see one consistent map.
 */
package com.baidu.platformsdk.protocol;

/**
 * Switches the server sends at SDK init.
 */
public class ConstantSetting {
	/**
	 * Created eagerly; every getInstance caller shares these fields.
	 */
	private static final ConstantSetting INSTANCE = new ConstantSetting();

	private boolean guideUserToBaidu;
	/**
	 * Starts true, unlike most flags here, which start false.
	 */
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

	/**
	 * Reads the realNameAuthForce flag that setRealNameAuthForce sets.
	 */
	public boolean isAuthMandatory() {
		return realNameAuthForce;
	}

	public void setRealNameAuthCheckWay(boolean b) {
		realNameAuthCheckWay = b;
	}

	/**
	 * Reads realNameAuthCheckWay, which defaults to true.
	 */
	public boolean isLoginAuthOpen() {
		return realNameAuthCheckWay;
	}

	public void setBindPhoneOpen(boolean b) {
		bindPhoneOpen = b;
	}

	public boolean isBindPhoneOpen() {
		return bindPhoneOpen;
	}

	// Login-page switches from the server (LoginTypes, LoginList, ...), by key; until it sends them:
	// the login-type list first (Baidu, WeChat, QQ, KK), phone and guest login on, registration shown.
	private final java.util.Map<String, String> loginSwitches = new java.util.HashMap<String, String>();
	{
		loginSwitches.put("LoginMsg", "");
		loginSwitches.put("LoginList", "1");
		loginSwitches.put("LoginTypes", "0,7,8,6");
		loginSwitches.put("PhoneLoginSwitch", "1");
		loginSwitches.put("GuestLoginSwitch", "1");
		loginSwitches.put("RegisterFlag", "1");
	}

	/**
	 * HashMap is not thread-safe; this method and loginSwitch share the instance lock, so puts and
	 * gets do not interleave.
	 */
	public synchronized void setLoginSwitch(String key, String value) {
		loginSwitches.put(key, value);
	}

	/** Takes the login switches an SDK-init reply carries. */
	public void setLoginSwitches(org.json.JSONObject body) {
		// Only keys present in body are copied, each as text (a number 7 becomes "7"); keys it
		// lacks keep their current or default value, and keys outside this list are ignored.
		for (String key : new String[] { "LoginTypes", "DefaultLoginType", "RegisterType", "LoginList", "LoginMsg",
				"PrimaryLoginSwitch", "SecondaryLoginSwitch", "PhoneLoginSwitch", "GuestLoginSwitch", "UpgradeLoginType",
				"BackLoginType", "RegisterAccountSwitch", "RegisterFlag", "PluginDownloadUrl", "PluginVersionCode",
				"WankeDownloadUrl" }) {
			if (body.has(key)) {
				setLoginSwitch(key, body.optString(key));
			}
		}
	}

	private synchronized String loginSwitch(String key) {
		return loginSwitches.get(key);
	}

	public String getLoginTypes() {
		return loginSwitch("LoginTypes");
	}

	/**
	 * Null until a reply carries DefaultLoginType, as it has no default; the same holds for every
	 * getter below whose key is not among the six defaults.
	 */
	public String getDefaultLoginType() {
		return loginSwitch("DefaultLoginType");
	}

	public String getRegisterType() {
		return loginSwitch("RegisterType");
	}

	public String getLoginList() {
		return loginSwitch("LoginList");
	}

	public String getLoginMsg() {
		return loginSwitch("LoginMsg");
	}

	public String getPrimaryLoginSwitch() {
		return loginSwitch("PrimaryLoginSwitch");
	}

	public String getSecondaryLoginSwitch() {
		return loginSwitch("SecondaryLoginSwitch");
	}

	public String getPhoneLoginSwitch() {
		return loginSwitch("PhoneLoginSwitch");
	}

	public String getGuestLoginSwitch() {
		return loginSwitch("GuestLoginSwitch");
	}

	public String getUpgradeLoginType() {
		return loginSwitch("UpgradeLoginType");
	}

	public String getBackLoginType() {
		return loginSwitch("BackLoginType");
	}

	public String getRegisterAccountSwitch() {
		return loginSwitch("RegisterAccountSwitch");
	}

	public String getRegisterFlag() {
		return loginSwitch("RegisterFlag");
	}

	public String getPluginDownloadUrl() {
		return loginSwitch("PluginDownloadUrl");
	}

	public String getPluginVersionCode() {
		return loginSwitch("PluginVersionCode");
	}

	public String getWankeDownloadUrl() {
		return loginSwitch("WankeDownloadUrl");
	}

	/**
	 * Same value as isGuideUserToBaidu.
	 */
	public boolean isAccountConvertEnabled() {
		return isGuideUserToBaidu();
	}
}
