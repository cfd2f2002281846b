/*
 * Holds one logged-in user as a Parcelable: eleven string fields, four flags and an
 * AutoLoginToken. Several getters derive a value instead of returning a field. The display and
 * account names fall back to userName when empty, and the account type and temporariness come from
 * the token. Alias pairs such as setToken and setAccessToken, or setBaiduBDUSS and setBduss, write
 * the same field.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A logged-in user as the server returned it. The account type is the type of its auto-login
 * token (0 Baidu, 1 Bridetra, 2 "91", 4 code login).
 */
public class LoginUser implements Parcelable {

	/** The account type as an object. */
	public static class AccountType {
		private final int value;

		/**
		 * Only this package can create one. getAccountType builds a fresh instance on each call,
		 * so compare getValue() results, not references.
		 */
		AccountType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private String uid;
	private String userName;
	private String displayName;
	private String accountName;
	private String localAccountName;
	private String accessToken;
	private String baiduAccessToken;
	private String baiduOauthId;
	private String ueda;
	private String bduss;
	private String upgradeTip;
	private boolean hasPhoneNum;
	private boolean hasEmail91;
	private boolean guest;
	private boolean thirdPartyLogin;
	private AutoLoginToken autoLoginToken;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		// An empty or null display name yields userName. For example, displayName "" with userName
		// "abc" gives "abc"; if both are empty, userName is returned as it is.
		return TextUtils.isEmpty(displayName) ? userName : displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** The name the user logs in with (the user name when none was given). */
	public String getAccountName() {
		return TextUtils.isEmpty(accountName) ? userName : accountName;
	}

	public String getLoginName() {
		return getAccountName();
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setLoginName(String loginName) {
		setAccountName(loginName);
	}

	public String getLocalAccountName() {
		return localAccountName;
	}

	public void setLocalAccountName(String localAccountName) {
		this.localAccountName = localAccountName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setBaiduAccessToken(String baiduAccessToken) {
		this.baiduAccessToken = baiduAccessToken;
	}

	public void setBaiduOauthId(String baiduOauthId) {
		this.baiduOauthId = baiduOauthId;
	}

	public String getUeda() {
		return ueda;
	}

	public void setUeda(String ueda) {
		this.ueda = ueda;
	}

	public String getBduss() {
		return bduss;
	}

	public void setBduss(String bduss) {
		this.bduss = bduss;
	}

	public void setBaiduBDUSS(String bduss) {
		setBduss(bduss);
	}

	public void setHasPhoneNum(boolean hasPhoneNum) {
		this.hasPhoneNum = hasPhoneNum;
	}

	public void setPhoneBound(boolean bound) {
		setHasPhoneNum(bound);
	}

	public boolean isHasPhoneNum() {
		return hasPhoneNum;
	}

	public void setHasEmail91(boolean hasEmail91) {
		this.hasEmail91 = hasEmail91;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isFullMember() {
		return !guest;
	}

	public void setThirdPartyLogin(boolean thirdPartyLogin) {
		this.thirdPartyLogin = thirdPartyLogin;
	}

	public void setUpgradeTip(String upgradeTip) {
		this.upgradeTip = upgradeTip;
	}

	public AutoLoginToken getAutoLoginToken() {
		return autoLoginToken;
	}

	public void setAutoLoginToken(AutoLoginToken autoLoginToken) {
		this.autoLoginToken = autoLoginToken;
	}

	/** The token, read as the account's type holder. */
	public AutoLoginToken getAccountInfo() {
		return autoLoginToken;
	}

	public AccountType getAccountType() {
		// With no token the value is 0, the same as a token of type 0, so the two cases cannot be
		// told apart from this result.
		return new AccountType(autoLoginToken == null ? 0 : autoLoginToken.getType());
	}

	/** A user without an auto-login token is not kept in the passport history. */
	public boolean isTemporary() {
		// A token whose sign is null or empty also counts as temporary, not only a missing token.
		return autoLoginToken == null || TextUtils.isEmpty(autoLoginToken.getSign());
	}

	/** Passports are kept in app-private files only. */
	public boolean isExternalSyncEnabled() {
		return false;
	}

	public boolean isSameAccount(LoginUser other) {
		// Compares uid only; two users whose uids are both null count as the same account.
		return other != null && TextUtils.equals(uid, other.uid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The positions in these two arrays are the wire format. createFromParcel reads s[0] to
		// s[10] and b[0] to b[3] by index, so a new field must go at the same position in both
		// places.
		dest.writeStringArray(new String[] { uid, userName, displayName, accountName, localAccountName, accessToken,
				baiduAccessToken, baiduOauthId, ueda, bduss, upgradeTip });
		dest.writeBooleanArray(new boolean[] { hasPhoneNum, hasEmail91, guest, thirdPartyLogin });
		dest.writeParcelable(autoLoginToken, flags);
	}

	public static final Creator<LoginUser> CREATOR = new Creator<LoginUser>() {
		@Override
		public LoginUser createFromParcel(Parcel in) {
			LoginUser u = new LoginUser();
			String[] s = in.createStringArray();
			u.uid = s[0];
			u.userName = s[1];
			u.displayName = s[2];
			u.accountName = s[3];
			u.localAccountName = s[4];
			u.accessToken = s[5];
			u.baiduAccessToken = s[6];
			u.baiduOauthId = s[7];
			u.ueda = s[8];
			u.bduss = s[9];
			u.upgradeTip = s[10];
			boolean[] b = in.createBooleanArray();
			u.hasPhoneNum = b[0];
			u.hasEmail91 = b[1];
			u.guest = b[2];
			u.thirdPartyLogin = b[3];
			// Read last, matching the write order; AutoLoginToken's class loader is used to
			// rebuild it.
			u.autoLoginToken = in.readParcelable(AutoLoginToken.class.getClassLoader());
			return u;
		}

		@Override
		public LoginUser[] newArray(int size) {
			return new LoginUser[size];
		}
	};

	/** The access token under its other name. */
	public String getToken() {
		return getAccessToken();
	}

	public void setToken(String token) {
		setAccessToken(token);
	}
}
