/*
 * Logs in with a JSON request built by the caller, under action id 31. buildBody returns the
 * caller's JSONObject as the body without copying or checking it. parseAccount needs AccountID and
 * AutoLoginSign in the reply and stores a type 0 auto-login token. It copies the BDUSS from a
 * stored passport if one exists, then runs LoginValidator on every parse that got both fields.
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

public class LoginByJsonProtocol extends BaseLoginCoder {
	// 协议码
	private static final short protocolCode = 31;

	// 协议请求参数
	private JSONObject json;

	private LoginByJsonProtocol(Context context, String url, ProtocolContext dataContext) {
		super(context, url, dataContext);
	}

	public static LoginByJsonProtocol create(Context context, JSONObject json) {
		LoginByJsonProtocol coder = new LoginByJsonProtocol(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolCode);
		// Kept by reference, so changes the caller makes before the body is built show up in the
		// request.
		coder.json = json;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext dataContext) throws JSONException {
		return json;
	}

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
		autoLoginToken.setAutoLoginType(0);
		autoLoginToken.setAccountId(accIdValue);
		autoLoginToken.setAutoLoginSign(signValue);
		// The token is set on loginUser before validation, which is given loginUser.
		loginUser.setAutoLoginToken(autoLoginToken);
		
		// With no stored passport, this method does not set a BDUSS.
		BDPlatformPassport storage = getPassportStore().getPassport(getContext(), autoLoginToken);
		if (storage != null) {
			loginUser.setBduss(storage.getBaiduBDUSS());
		}
		
		 // Unlike AutoLoginProtocol, this check does not depend on the token type. A failed check
		 // returns false with bdp_error_token_invalid.
		 if(!LoginValidator.validate(getContext(), loginUser)) {
		 pair.first = false;
		 pair.second = ResUtil.getString(getContext(), "bdp_error_token_invalid");
		 }
		return pair;
	}

}
