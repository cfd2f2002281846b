package com.baidu.platformsdk.account.model;

/** One entry of the login-type list: its name and icon resource names and its type number. */
public class LoginTypeInfo {
	private final String nameKey;
	private final String iconKey;
	private final int type;

	public LoginTypeInfo(String nameKey, String iconKey, int type) {
		this.nameKey = nameKey;
		this.iconKey = iconKey;
		this.type = type;
	}

	public String getNameKey() {
		return nameKey;
	}

	public String getIconKey() {
		return iconKey;
	}

	public int getType() {
		return type;
	}
}
