/*
 * Logs in with a user name and password alongside an existing access token, under act id 75 with
 * AES encryption. create stores the three values, which buildBody writes under the keys
 * AccessToken, userName and password. parseAccount requires non-empty AccountID and AutoLoginSign
 * and reports the first one missing. On success it sets an account-type-1 auto-login token and
 * uses the sent user name as login name.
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

public class PasswordLoginCoder2 extends BaseLoginCoder {

	private static final short protocolId = 0x4b; // 75
	
	private String accessToken;
	
	private String userName;
	
	private String password;

	public static PasswordLoginCoder2 create(Context context,
			String accessToken, String userName, String password) {
		PasswordLoginCoder2 coder = new PasswordLoginCoder2(context,
				ProtocolConstants.ACCOUNT_URL,
				ProtocolContext.create());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolId);
		
		coder.accessToken = accessToken;
		coder.userName = userName;
		coder.password = password;
		return coder;
	}

	private PasswordLoginCoder2(Context context, String baseUrl, ProtocolContext protocolContext) {
		super(context, baseUrl, protocolContext);
	}
	
	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		// Keys here are lower camel case (userName, password), unlike the UserName and Password
		// keys of the password factory in AbstractLoginCoder.
		body.put("AccessToken", accessToken);
		body.put("userName", userName);
		body.put("password", password);
		return body;
	}
	
	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser,
			JSONObject body) {
		super.parseAccount(loginUser, body);
		MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);
		String accountID = JsonUtil.getString(body, "AccountID");
		// Stops with (false, message), so the LoginUser keeps no token.
		if (TextUtils.isEmpty(accountID)) {
			result.first = false;
			result.second = absentMessage("AccountID");
			return result;
		}
		String autoLoginSign = JsonUtil.getString(body, "AutoLoginSign");
		if (TextUtils.isEmpty(autoLoginSign)) {
			result.first = false;
			result.second = absentMessage("AutoLoginSign");
			return result;
		}

		AutoLoginToken token = new AutoLoginToken();
		token.setAccountType(1);
		token.setAccountId(accountID);
		token.setAutoLoginSign(autoLoginSign);
		// The login name is the user name from the request, not a value from the reply.
		loginUser.setLoginName(userName);
		loginUser.setAutoLoginToken(token);
		return result;
	}

	@Override
	protected String getUrl() {
		// The constant wins whenever it is non-empty; only otherwise does the base URL apply.
		String url = ProtocolConstants.ACCOUNT_URL;
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return super.getUrl();
	}
}
