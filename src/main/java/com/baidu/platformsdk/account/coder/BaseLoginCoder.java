/*
 * Decodes the part of a login reply that every login coder shares, and lets each subclass supply
 * its own request body and account fields. On a return code of 0, tryRecover reads the common user
 * fields, calls the subclass's parseAccount hook, optionally saves the user and makes it the
 * current login, then fills the result through handleSuccess. Any other code goes to
 * handleErrorCode. A failed check returns false with its message in result.first. Subclasses that
 * turn off updateNewLoginUser get the parsed user back without it being saved or made current.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONObject;

public class BaseLoginCoder extends ProtocolCoder<Object> {

	/**
	 * 是否保存并更新接口返回的登录用户，默认为true
	 */
	private boolean updateNewLoginUser = true;
	
	protected BaseLoginCoder(Context context, String url,
			ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	/**
	 * Marked final so every subclass keeps the same check order: Uid, HasPhoneNum, AccessToken,
	 * IsGuest, then the subclass fields, then HasEmail_91 for type-2 tokens. The first field that
	 * is missing or malformed stops the parse, and nothing is saved.
	 */
	@Override
	protected final boolean tryRecover(ProtocolContext protocolContext,
			int ret, MutablePair<String, Object> result, JSONObject body) {
		super.tryRecover(protocolContext, ret, result, body);

		if (ret == 0) {
			// success
			LoginUser user = new LoginUser();

			String uid = JsonUtil.getString(body, "Uid");
			if (TextUtils.isEmpty(uid)) {
				result.first = absentMessage("Uid");
				return false;
			}

			String userName = JsonUtil.getString(body, "UserName");
			// UserName, DisplayName and the two Baidu fields are optional and may be stored as
			// empty or null. Ueda is set only when it is non-empty.
			String displayName = JsonUtil.getString(body, "DisplayName");
			String hasPhoneNum = JsonUtil.getString(body, "HasPhoneNum");
			if (TextUtils.isEmpty(hasPhoneNum)) {
				result.first = absentMessage("HasPhoneNum");
				return false;
			}
			String accessToken = JsonUtil.getString(body, "AccessToken");
			if (TextUtils.isEmpty(accessToken)) {
				result.first = absentMessage("AccessToken");
				return false;
			}
			String baiduAccessToken = JsonUtil.getString(body, "Baidu_AccessToken");
			String baiduOauthId = JsonUtil.getString(body, "BaiduOauthID");
			String ueda = JsonUtil.getString(body, "Ueda");

			user.setUid(uid);
			user.setUserName(userName);
			user.setDisplayName(displayName);
			try {
				// Any nonzero integer counts as true: "0" gives false, while "1" or "2" gives
				// true. A value such as "yes" throws NumberFormatException and is reported as a
				// format error, not as a missing field.
				user.setHasPhoneNum(Integer.parseInt(hasPhoneNum) != 0);
			} catch (NumberFormatException e) {
				result.first = formatMessage("HasPhoneNum");
				return false;
			}
			user.setAccessToken(accessToken);
			user.setBaiduAccessToken(baiduAccessToken);
			user.setBaiduOauthId(baiduOauthId);
			if (!TextUtils.isEmpty(ueda)) {
				user.setUeda(ueda);
			}
			
			String isGuest = JsonUtil.getString(body, "IsGuest");
			if(TextUtils.isEmpty(isGuest)) {
				result.first = absentMessage("IsGuest");
				return false;
			}
			try {
				user.setGuest(Integer.parseInt(isGuest) != 0);
			} catch (NumberFormatException e) {
				result.first = formatMessage("IsGuest");
				return false;
			}

			//如果是游客，需要将displayName进行处理
			if (user.isGuest() && !TextUtils.isEmpty(displayName) && displayName.length() > 8) {
				displayName = displayName.substring(displayName.length()-8);
				user.setDisplayName(displayName);
				user.setUserName(displayName);
			}
			
			// Runs after the common fields are set, so an override can read them from user. A
			// failed check copies its message into result.first.
			MutablePair<Boolean, String> parseAccount =  parseAccount(user, body);
			if(!parseAccount.first) {
				result.first = parseAccount.second;
				return false;
			}
			
			// Relies on parseAccount having set an auto-login token. HasEmail_91 is required, and
			// parsed with the nonzero rule, only when that token's type is 2.
			if(user.getAutoLoginToken().getType() == 2) {
				String hasEmail_91 = JsonUtil.getString(body, "HasEmail_91");
				if(TextUtils.isEmpty(hasEmail_91)) {
					result.first = absentMessage("HasEmail_91");
					return false;
				}
				try {
					user.setHasEmail91(Integer.parseInt(hasEmail_91) != 0);
				} catch (NumberFormatException e) {
					result.first = formatMessage("HasEmail_91");
					return false;
				}
			}

			// 保存并更新用户
			if(updateNewLoginUser) {
				// The user is saved before it is made the current login, and both steps are
				// skipped when updateNewLoginUser is false.
				saveUser(protocolContext, user);
				protocolContext.setLoginUser(getContext(), user);
			}

			handleSuccess(protocolContext, ret, result, user, body);


			return true;
		} else {
			return handleErrorCode(protocolContext, ret, result, body);
		}
	}
	
	/**
	 * Hook for the login-specific account fields. It returns (ok, message); when ok is false,
	 * tryRecover fails with that message.
	 */
	protected MutablePair<Boolean, String> parseAccount(LoginUser user, JSONObject body) {
		
		return null;
	}

	/**
	 * Default handling leaves result untouched and returns true for any nonzero code.
	 */
	protected boolean handleErrorCode(ProtocolContext protocolContext,
			int ret, MutablePair<String, Object> result, JSONObject body) {
		return true;
	}

	public void setUpdateNewLoginUser(boolean updateNewLoginUser) {
		this.updateNewLoginUser = updateNewLoginUser;
	}

	/**
	 * The default success result puts "ok" in first and the parsed LoginUser in second. Overrides
	 * may replace second after calling this.
	 */
	protected void handleSuccess(ProtocolContext protocolContext, int ret, MutablePair<String, Object> result, Object data, JSONObject body) {
		result.first = "ok";
		result.second = data;
	}

	private void saveUser(ProtocolContext protocolContext, LoginUser user) {
		protocolContext.saveLoginUser(getContext(), user);
	}

	/** The stored passports, where a login's BDUSS and history live. */
	protected BDPlatformPassportContext getPassportStore() {
		return BDPlatformPassportContext.getInstance();
	}

	/**
	 * Returns the same store as getPassportStore.
	 */
	protected BDPlatformPassportContext getPassportProvider() {
		return getPassportStore();
	}

	@Override
	protected String getUrl() {
		// The constant URL is used when it is non-empty; otherwise the URL held by ProtocolCoder
		// is returned.
		if (!TextUtils.isEmpty(ProtocolConstants.PROTOCOL_URL)) {
			return ProtocolConstants.PROTOCOL_URL;
		}
		return super.getUrl();
	}
}
