/*
 * Carries an unfinished login between screens as a Parcelable: access token, account name, account
 * type and an optional LoginGuide tip. Several setters and getters alias the same field; for
 * example, setLoginName, setUserName and setPlatformName all write accountName.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A login the server did not finish (upgrade or Baidu login needed): its access token, account
 * name and type, and the tip to show.
 */
public class LoginContext implements Parcelable {
	private String accessToken;
	private String accountName;
	private int type;
	private LoginGuide guide;

	/** The account a tip names. */
	public class UserInfo {
		public String getUserName() {
			return accountName;
		}

		public String getPhone() {
			// Returns the name only when it is exactly 11 digits starting with 1, e.g.
			// "12345678901"; "+8612345678901" or an ordinary user name gives null.
			return accountName != null && accountName.matches("1\\d{10}") ? accountName : null;
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getLoginName() {
		return accountName;
	}

	public void setAccountName(String name) {
		this.accountName = name;
	}

	public void setLoginName(String name) {
		setAccountName(name);
	}

	public void setUserName(String name) {
		setAccountName(name);
	}

	public void setPlatformName(String name) {
		setAccountName(name);
	}

	public int getAccountType() {
		return type;
	}

	public int getType() {
		return type;
	}

	public void setAccountType(int type) {
		this.type = type;
	}

	public void setType(int type) {
		setAccountType(type);
	}

	public void setLoginType(int type) {
		setAccountType(type);
	}

	public void setLoginGuide(LoginGuide guide) {
		this.guide = guide;
	}

	public LoginGuide getPrompt() {
		return guide;
	}

	public LoginGuide getUpgradeTip() {
		return guide;
	}

	public UserInfo getUserInfo() {
		// Returns null for a null or empty name, so callers must check the result before asking
		// for the name or phone.
		return TextUtils.isEmpty(accountName) ? null : new UserInfo();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accessToken);
		dest.writeString(accountName);
		dest.writeInt(type);
		// The write order must match createFromParcel. The guide goes through writeParcelable,
		// which also carries a null guide.
		dest.writeParcelable(guide, flags);
	}

	public static final Creator<LoginContext> CREATOR = new Creator<LoginContext>() {
		@Override
		public LoginContext createFromParcel(Parcel in) {
			LoginContext c = new LoginContext();
			c.accessToken = in.readString();
			c.accountName = in.readString();
			c.type = in.readInt();
			c.guide = in.readParcelable(LoginGuide.class.getClassLoader());
			return c;
		}

		@Override
		public LoginContext[] newArray(int size) {
			return new LoginContext[size];
		}
	};
}
