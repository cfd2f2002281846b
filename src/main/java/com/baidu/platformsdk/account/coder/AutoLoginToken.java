/*
 * Holds the three values a password-less re-login needs (type, account id and sign) and passes
 * them between components as a Parcelable. The many getters and setters are aliases over these
 * same three fields. For example, setAccountType(1) makes getType(), getLoginType() and
 * getPlatform() all return 1.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What an account needs to log in again without a password: its type (0 Baidu, 1 Bridetra,
 * 2 "91", 4 code login), its id and the server's auto-login sign.
 */
public class AutoLoginToken implements Parcelable {
	private int type;
	private String uid;
	private String sign;

	public AutoLoginToken() {
	}

	public int getType() {
		return type;
	}

	public int getAccountType() {
		return type;
	}

	public int getAutoLoginType() {
		return type;
	}

	public int getLoginType() {
		return type;
	}

	public int getPlatform() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAccountType(int type) {
		setType(type);
	}

	public void setAutoLoginType(int type) {
		setType(type);
	}

	public String getSign() {
		return sign;
	}

	public String getAutoLoginSign() {
		return sign;
	}

	public String getToken() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setAutoLoginSign(String sign) {
		setSign(sign);
	}

	public void setToken(String sign) {
		setSign(sign);
	}

	public String getUid() {
		return uid;
	}

	public String getAccountId() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAccountId(String uid) {
		setUid(uid);
	}

	/** Same account and type. */
	public boolean isSameUser(AutoLoginToken other) {
		// TextUtils.equals treats two null uids as equal, so two tokens of the same type that both
		// lack an id count as the same user; a null other never matches.
		return other != null && type == other.type && TextUtils.equals(uid, other.uid);
	}

	/** Same account, type and sign. */
	public boolean isSameToken(AutoLoginToken other) {
		return isSameUser(other) && TextUtils.equals(sign, other.sign);
	}

	@Override
	public String toString() {
		// The sign is left out of the string form, so printing a token does not show it.
		return "token {type:" + type + ", uid:" + uid + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (type, uid, sign) must match the read order in createFromParcel
		// below.
		dest.writeInt(type);
		dest.writeString(uid);
		dest.writeString(sign);
	}

	public static final Creator<AutoLoginToken> CREATOR = new Creator<AutoLoginToken>() {
		@Override
		public AutoLoginToken createFromParcel(Parcel in) {
			AutoLoginToken t = new AutoLoginToken();
			t.type = in.readInt();
			t.uid = in.readString();
			t.sign = in.readString();
			return t;
		}

		@Override
		public AutoLoginToken[] newArray(int size) {
			return new AutoLoginToken[size];
		}
	};
}
