/*
 * Logs in with an access token, a user name and a password under command 0x0043, and builds a
 * type-1 auto-login token from the reply. This class does not override handleErrorCode, so a
 * nonzero return code falls through to the base default, which leaves result unchanged.
 * updateNewLoginUser stays true, so the base class saves the user and makes it the current login.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenPasswordLoginCoder extends BaseLoginCoder {
	
	private final static short commandType = 0x0043;
	
	private String accessToken;
	private String userName;
	private String password;
	
	private TokenPasswordLoginCoder(Context context, String url,
			ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}
	
	public static TokenPasswordLoginCoder create(Context context,
			String accessToken, String userName, String password) {
		TokenPasswordLoginCoder coder = new TokenPasswordLoginCoder(context, 
				ProtocolConstants.PROTOCOL_URL, ProtocolContext.getInstance());
		
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(commandType);
		coder.accessToken = accessToken;
		coder.userName = userName;
		coder.password = password;
		
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		body.put("AccessToken", accessToken);
		// Uses the lowercase keys "userName" and "password", unlike the "UserName" and "Password"
		// keys that PasswordLoginCoder sends.
		body.put("userName", userName);
		body.put("password", password);
		return body;
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser user,
			JSONObject body) {
		super.parseAccount(user, body);
		
		MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);
		
		// The first of AccountID and AutoLoginSign that is missing or empty fails the login with
		// its absent message.
		String accountId = JsonUtil.getString(body, "AccountID");
		if(TextUtils.isEmpty(accountId)) {
			result.first = false;
			result.second = absentMessage("AccountID");
			return result;
		}

		String autoLoginSign = JsonUtil.getString(body, "AutoLoginSign");
		if(TextUtils.isEmpty(autoLoginSign)) {
			result.first = false;
			result.second = absentMessage("AutoLoginSign");
			return result;
		}
		
		AutoLoginToken autoLoginToken = new AutoLoginToken();
		// Type 1 appears only in this coder. The base class requires HasEmail_91 only for type 2,
		// so none is needed here.
		autoLoginToken.setType(1);
		autoLoginToken.setAccountId(accountId);
		autoLoginToken.setAutoLoginSign(autoLoginSign);
		// The request's user name becomes the login name as given, even when it is null or empty.
		user.setLoginName(userName);
		user.setAutoLoginToken(autoLoginToken);
		
		return result;
	}
	
	@Override
	protected String getUrl() {
		// The constant URL is returned when it is non-empty; otherwise the URL from ProtocolCoder
		// is used.
		if (!TextUtils.isEmpty(ProtocolConstants.PROTOCOL_URL)) {
			return ProtocolConstants.PROTOCOL_URL;
		}
		return super.getUrl();
	}

}
