/*
 * Exchanges a cloud-game access token for an account login. create fixes action id 79 and AES
 * encryption, buildBody sends the token under CloudGame_AccessToken, and parseAccount turns the
 * reply into an auto-login token on the LoginUser. The base class parses the reply first. This
 * class then needs AccountID and AutoLoginSign, and the first one that is missing ends parsing
 * with failure.
 */
package com.baidu.platformsdk.account.cloudGame;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.BaseLoginCoder;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameAccessTokenProtocol extends BaseLoginCoder {
	// 协议码
	private static final short protocolCode = 79;

	// 参数
	private String accessToken;
		
	private CloudGameAccessTokenProtocol(Context context, String url,ProtocolContext dataContext) {
		super(context, url, dataContext);
	}

	/**
	 * 获取ProtocolCoder对象
	 * 
	 * @return ProtocolCoder对象
	 */
	public static CloudGameAccessTokenProtocol create(Context context, String accessToken) {
		CloudGameAccessTokenProtocol coder = new CloudGameAccessTokenProtocol(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolCode);
		// Only create sets the token, so an object built through the private constructor alone has
		// a null token. JSONObject.put with a null value removes the key, so such a request would
		// not carry CloudGame_AccessToken at all.
		coder.accessToken = accessToken;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext dataContext) throws JSONException {
		JSONObject requestBody = new JSONObject();
		requestBody.put("CloudGame_AccessToken", accessToken);
		return requestBody;
	}
	
	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser, JSONObject bodyJson) {
		super.parseAccount(loginUser, bodyJson);

		// first is the success flag and second is the failure message. The pair starts as success
		// with no message, and each missing field sets it to false with absentMessage's text for
		// that key.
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
		// Type 0 is the type that AutoLoginProtocol validates and lets update the new login user
		// when this token is reused.
		autoLoginToken.setAutoLoginType(0);
		autoLoginToken.setAccountId(accIdValue);
		autoLoginToken.setAutoLoginSign(signValue);

		loginUser.setAutoLoginToken(autoLoginToken);
		return pair;
	}
	
}
