/*
 * A parcelable holder of three strings: the platform type and the login and callback urls. Each is
 * set and read through its own accessor, with no checks.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

/** Where a third-party OAuth login starts (LoginUrl) and where it comes back (CallbackUrl). */
public class ThirdPartyConfig implements Parcelable {
	private String platformType;
	private String loginUrl;
	private String callbackUrl;

	public String getPlatformType() {
		return platformType;
	}

	public void setPlatformType(String platformType) {
		this.platformType = platformType;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order (platformType, loginUrl, callbackUrl) must match createFromParcel, which reads
		// by position; swapping two lines would silently swap the values.
		dest.writeString(platformType);
		dest.writeString(loginUrl);
		dest.writeString(callbackUrl);
	}

	public static final Creator<ThirdPartyConfig> CREATOR = new Creator<ThirdPartyConfig>() {
		@Override
		public ThirdPartyConfig createFromParcel(Parcel in) {
			ThirdPartyConfig c = new ThirdPartyConfig();
			c.platformType = in.readString();
			c.loginUrl = in.readString();
			c.callbackUrl = in.readString();
			return c;
		}

		@Override
		public ThirdPartyConfig[] newArray(int size) {
			return new ThirdPartyConfig[size];
		}
	};
}
