/*
 * Logs a user back in from a saved auto-login token. create stores the user name and token,
 * buildBody sends the token's type, account id and sign, and parseAccount builds a fresh token
 * from the reply. For type 0 tokens the result also goes through LoginValidator. Other types skip
 * validation and do not update the new login user. handleErrorCode clears the saved token on
 * 36005; on 36100 it either drops the error payload or disables the token and returns a
 * LoginContext.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.authenticate.LoginValidator;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;
import com.baidu.platformsdk.utils.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录的协议
 * 
 */
public class AutoLoginProtocol extends BaseLoginCoder {
	// 协议码
	private static final short protocolCode = 46;

	// 协议请求参数
	private String userName;
	/**
	 * The token the request is built from. Its type is reused for the reply's token and decides
	 * how errors are handled.
	 */
	private AutoLoginToken autoLoginToken;

	private AutoLoginProtocol(Context context, String url, ProtocolContext dataContext) {
		super(context, url, dataContext);
	}

	/**
	 * 获取ProtocolCoder对象
	 * 
	 * @return ProtocolCoder对象
	 */
	public static AutoLoginProtocol create(Context context, String userName, AutoLoginToken autoLoginToken) {
		AutoLoginProtocol coder = new AutoLoginProtocol(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolCode);
		coder.userName = userName;
		coder.autoLoginToken = autoLoginToken;
		// Any non-zero type stops the base class from updating the new login user; type 0 keeps
		// the default.
		if (autoLoginToken.getAutoLoginType() != 0) {
			coder.setUpdateNewLoginUser(false);
		}
		return coder;
	}

	/**
	 * 设置请求正文
	 */
	@Override
	protected JSONObject buildBody(ProtocolContext dataContext) throws JSONException {
		JSONObject requestBody = new JSONObject();
		// The numeric type is sent as a string, so type 1 becomes "1".
		requestBody.put("AccountIDType", String.valueOf(autoLoginToken.getAutoLoginType()));
		requestBody.put("AccountIDValue", autoLoginToken.getAccountId());
		requestBody.put("AutoLoginSign", autoLoginToken.getAutoLoginSign());
		return requestBody;
	}

	/**
	 * 解析请求正文
	 */
	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser, JSONObject bodyJson) {
		super.parseAccount(loginUser, bodyJson);

		MutablePair<Boolean, String> pair = new MutablePair<Boolean, String>(true, null);

		String key = "AccountID";
		String accIdValue = JsonUtil.optString(bodyJson, key);
		if (TextUtils.isEmpty(accIdValue)) {
			pair.first = false;
			pair.second = absentMessage(key);
			return pair;
		}

		key = "AutoLoginSign";
		String signValue = JsonUtil.optString(bodyJson, key);
		if (TextUtils.isEmpty(signValue)) {
			pair.first = false;
			pair.second = absentMessage(key);
			return pair;
		}

		AutoLoginToken autoLoginToken = new AutoLoginToken();
		// The type comes from the request token because the reply gives only AccountID and
		// AutoLoginSign. this.autoLoginToken is needed because the local variable shadows the
		// field.
		autoLoginToken.setAutoLoginType(this.autoLoginToken.getAutoLoginType());
		autoLoginToken.setAccountId(accIdValue);
		autoLoginToken.setAutoLoginSign(signValue);

		loginUser.setUserName(userName);
		loginUser.setAutoLoginToken(autoLoginToken);

		// Looks up a stored passport for the new token. When none is found, this method leaves the
		// BDUSS on loginUser as it was.
		BDPlatformPassport passport = getPassportStore().getPassport(getContext(), autoLoginToken);
		if (passport != null) {
			loginUser.setBduss(passport.getBaiduBDUSS());
		}

		 // Only type 0 logins are checked. A failed check turns the result into failure with the
		 // bdp_error_token_invalid string, even though the reply had both fields.
		 if(loginUser.getAutoLoginToken().getAutoLoginType() == 0) {
			 if(!LoginValidator.validate(getContext(), loginUser)) {
				 pair.first = false;
				 pair.second = ResUtil.getString(getContext(), "bdp_error_token_invalid");
			 }
		 }
		 
		return pair;
	}

	@Override
	protected boolean handleErrorCode(ProtocolContext dataContext, int errCode, MutablePair<String, Object> pair,
			JSONObject bodyJson) {
		switch (errCode) {
		case 36005:
			// 36005 clears the saved token and leaves pair as it was.
			dataContext.clearAutoLoginToken(getContext(), autoLoginToken);
			break;
		case 36100:
			// For non-zero types the 36100 payload is cleared and the method returns at once, so
			// the token is kept and no LoginContext is built.
			if (autoLoginToken.getAutoLoginType() != 0) {
				pair.second = null;
				return true;
			}
			// Type 0 only: the token is disabled, then a LoginContext is returned with the
			// server's AccessToken, this user name, and the alert title and body.
			dataContext.disableAutoLoginToken(getContext(), autoLoginToken);
			LoginContext lc = new LoginContext();
			lc.setAccessToken(JsonUtil.optString(bodyJson, "AccessToken"));
			lc.setUserName(userName);
			lc.setLoginType(autoLoginToken.getAutoLoginType());
			LoginGuide loginGuide = new LoginGuide();
			loginGuide.setTitle(JsonUtil.optString(bodyJson, "AlertMessageTitle"));
			loginGuide.setMessage(JsonUtil.optString(bodyJson, "AlertMessageBody"));
			lc.setLoginGuide(loginGuide);
			pair.second = lc;
			break;
		default:
			break;
		}

		return true;
	}
}
