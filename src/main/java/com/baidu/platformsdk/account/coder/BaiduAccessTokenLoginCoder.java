/*
 * Builds a login request that sends an access token under the key Baidu_AccessToken, and turns a
 * successful reply into an automatic-login token on the user. The create factory sets AES
 * encryption and command 0x0003 before anything is sent. The inherited tryRecover parses the
 * common reply fields first and then calls parseAccount, but only when the return code is 0.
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

public class BaiduAccessTokenLoginCoder extends BaseLoginCoder {

	/**
	 * Passed to setActId by create; the same command id is used for every instance.
	 */
	private final static short commandType = 0x0003;

	private String accessToken;

	private BaiduAccessTokenLoginCoder(Context context, String url, ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	public static BaiduAccessTokenLoginCoder create(Context context, String accessToken) {
		BaiduAccessTokenLoginCoder coder = new BaiduAccessTokenLoginCoder(
				context, ProtocolConstants.PROTOCOL_URL, ProtocolContext.getInstance());

		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(commandType);
		coder.accessToken = accessToken;

		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		// accessToken is put as given, with no check for null or empty. A null value drops the
		// key, because JSONObject.put removes a key whose value is null.
		body.put("Baidu_AccessToken", accessToken);
		return body;
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser user, JSONObject body) {
		super.parseAccount(user, body);

		MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);

		// AccountID and AutoLoginSign are both required. The first one missing or empty returns
		// (false, absent message) and leaves the user without a token, so the base class fails the
		// login with that message.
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
		// Fixed at type 0. The base class asks for HasEmail_91 only for type 2, so this login
		// never needs that field.
		autoLoginToken.setType(0);
		autoLoginToken.setAccountId(accountId);
		autoLoginToken.setAutoLoginSign(autoLoginSign);

		user.setAutoLoginToken(autoLoginToken);

		return result;
	}

}
