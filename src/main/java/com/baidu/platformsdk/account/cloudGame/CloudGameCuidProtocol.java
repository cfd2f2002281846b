/*
 * Logs in with a cloud-game device id. create fixes action id 80 and AES encryption, buildBody
 * sends the id under CloudGame_Cuid, and parseAccount turns the reply into a type 0 auto-login
 * token on the LoginUser. The reply must hold AccountID and then AutoLoginSign. The first missing
 * one ends parsing with failure and the absentMessage text for that key.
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

public class CloudGameCuidProtocol extends BaseLoginCoder {
	private static final short protocolCode = 80;

	private String cuid;
		
	private CloudGameCuidProtocol(Context context, String url,ProtocolContext dataContext) {
		super(context, url, dataContext);
	}
	
	public static CloudGameCuidProtocol create(Context context, String cuid) {
		CloudGameCuidProtocol coder = new CloudGameCuidProtocol(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolCode);
		// Only create sets the id, so the private constructor alone leaves cuid null. buildBody
		// reads it when the request is built.
		coder.cuid = cuid;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext dataContext) throws JSONException {
		JSONObject requestBody = new JSONObject();
		requestBody.put("CloudGame_Cuid", cuid);
		return requestBody;
	}
	
	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser, JSONObject bodyJson) {
		// The base class parses first, and this method then adds only the token.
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
		// Type 0 marks this as a token that AutoLoginProtocol checks with LoginValidator when it
		// is reused.
		autoLoginToken.setAutoLoginType(0);
		autoLoginToken.setAccountId(accIdValue);
		autoLoginToken.setAutoLoginSign(signValue);
		
		loginUser.setAutoLoginToken(autoLoginToken);
		return pair;
	}
}
