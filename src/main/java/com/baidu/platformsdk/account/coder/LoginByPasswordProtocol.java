/*
 * Logs in with user name, password and verification code under action id 65 with AES encryption.
 * buildBody sends the three values as userName, password and VerCode. parseAccount requires
 * AccountID and AutoLoginSign in the reply and stores them as a type 1 auto-login token together
 * with the user name. Unlike LoginByJsonProtocol, it does no passport lookup or validation.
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

/**
 * 传统登录
 * 
 */
public class LoginByPasswordProtocol extends BaseLoginCoder {
	
	// 协议码
	private static final short protocolCode = 65;

	// 协议请求参数
	private String userName;
	private String password;
	/**
	 * Sent as VerCode. A null value leaves the key out, since JSONObject.put with null removes it.
	 */
	private String verCode;

	private LoginByPasswordProtocol(Context context, String url, ProtocolContext dataContext) {
		super(context, url, dataContext);
	}

	/**
	 * 获取ProtocolCoder对象
	 * 
	 * @return ProtocolCoder对象
	 */
	public static LoginByPasswordProtocol create(Context context, String userName, String password, String verCode) {
		LoginByPasswordProtocol coder = new LoginByPasswordProtocol(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolCode);
		coder.userName = userName;
		coder.password = password;
		coder.verCode = verCode;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext dataContext) throws JSONException {
		JSONObject requestBody = new JSONObject();
		requestBody.put("userName", userName);
		requestBody.put("password", password);
		requestBody.put("VerCode", verCode);

		return requestBody;
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser, JSONObject bodyJson) {
		super.parseAccount(loginUser, bodyJson);

		// Starts as success. A missing field sets first to false and second to absentMessage's
		// text for that key, and parsing stops there.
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
		// Type 1 means that if this token is later passed to AutoLoginProtocol.create, it is sent
		// as AccountIDType "1", skips validation and does not update the new login user.
		autoLoginToken.setAutoLoginType(1);
		autoLoginToken.setAccountId(accIdValue);
		autoLoginToken.setAutoLoginSign(signValue);

		// The user name comes from the request; the reply is not read for it.
		loginUser.setUserName(userName);
		loginUser.setAutoLoginToken(autoLoginToken);
		return pair;
	}

}
