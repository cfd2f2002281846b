/*
 * Parcelable copy of a login user's names and account type, built from a LoginUser through
 * newInstance and read back from bundles by the password-change screen. userType holds the account
 * type's int value: 0 for Baidu, 1 for DK and 2 for 91, as the is…User checks read it.
 * writeToParcel and CREATOR must keep the same field order (accountName, displayName, userType,
 * localAccountName), or values are read into the wrong fields.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.DisplayNameUtils;

public class ModifyPasswordUser implements Parcelable {
	private String accountName;
	private String displayName;
	private String localAccountName;
	private int userType;

	public static final Creator<ModifyPasswordUser> CREATOR = new Creator<ModifyPasswordUser>() {
		@Override
		public ModifyPasswordUser createFromParcel(Parcel source) {
			ModifyPasswordUser user = new ModifyPasswordUser();
			user.accountName = source.readString();
			user.displayName = source.readString();
			user.userType = source.readInt();
			user.localAccountName = source.readString();
			return user;
		}

		@Override
		public ModifyPasswordUser[] newArray(int size) {
			return new ModifyPasswordUser[size];
		}
	};

	/**
	 * Private, so instances come only from newInstance or from CREATOR.
	 */
	private ModifyPasswordUser() {
	}

	public static ModifyPasswordUser newInstance(LoginUser loginUser) {
		ModifyPasswordUser modifyPasswordUser = new ModifyPasswordUser();
		modifyPasswordUser.setAccountName(loginUser.getAccountName());
		modifyPasswordUser.setDisplayName(loginUser.getDisplayName());
		// Stores the account type's int value, so the object parcels it as a plain int.
		modifyPasswordUser.setUserType(loginUser.getAccountType().getValue());
		modifyPasswordUser.setLocalAccountName(loginUser.getLocalAccountName());
		return modifyPasswordUser;
	}

	public void setLocalAccountName(String localAccountName) {
		this.localAccountName = localAccountName;
	}

	/**
	 * 是否是百度账号登陆
	 * 
	 * @return true 表示百度账号，false表示非百度账号（多酷或91）
	 */
	public boolean isBaiduUser() {
		return userType == 0;
	}

	/**
	 * 是否是91用户
	 * 
	 * @return true 表示91用户
	 */
	public boolean is91User() {
		return userType == 2;
	}

	public boolean isDKUser() {
		return userType == 1;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getObfuscatedModifyPasswordUserName() {
		// Takes the first non-empty of localAccountName, displayName and accountName; if all three
		// are empty or null, it returns the empty string.
		String showName = "";
		if (!TextUtils.isEmpty(localAccountName)) {
			showName = localAccountName;
		} else if (!TextUtils.isEmpty(displayName)) {
			showName = displayName;
		} else if (!TextUtils.isEmpty(accountName)) {
			showName = accountName;
		}
		
		// If the chosen name is a phone number, the masked form from DisplayNameUtils is returned;
		// any other name is returned unchanged.
		if (DisplayNameUtils.isPhoneNumber(showName)) {
			showName = DisplayNameUtils.maskPhoneNumber(showName);
		}
		return showName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in CREATOR.createFromParcel.
		dest.writeString(accountName);
		dest.writeString(displayName);
		dest.writeInt(userType);
		dest.writeString(localAccountName);
	}
}
