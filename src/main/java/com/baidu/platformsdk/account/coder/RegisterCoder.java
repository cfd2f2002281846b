/*
 * Builds the register request from create's user name, password and optional code, then turns the
 * server reply into a LoginUser. parseAccount needs AccountID and AutoLoginSign in the reply and
 * builds a type-1 auto-login token from them.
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
 * 用户名注册 (act 82): registers a Bridetra account by user name and password and logs it in.
 */
public class RegisterCoder extends BaseLoginCoder {

	private String userName;
	private String password;
	private String verCode;

	private RegisterCoder(Context context, String url, ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	public static RegisterCoder create(Context context, String userName, String password, String verCode) {
		RegisterCoder coder = new RegisterCoder(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId((short) 82);
		coder.userName = userName;
		coder.password = password;
		coder.verCode = verCode;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("UserName", userName);
		body.put("Password", password);
		// A null code is sent as an empty string, so the VerCode key is always present; the name
		// and password are sent as given.
		body.put("VerCode", verCode == null ? "" : verCode);
		return body;
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser user, JSONObject body) {
		// The checks run in order and the first missing value is reported. For example, a reply
		// lacking both values gives the AccountID message.
		String accountId = JsonUtil.getString(body, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
			return new MutablePair<Boolean, String>(false, absentMessage("AccountID"));
		}
		String sign = JsonUtil.getString(body, "AutoLoginSign");
		if (TextUtils.isEmpty(sign)) {
			return new MutablePair<Boolean, String>(false, absentMessage("AutoLoginSign"));
		}
		AutoLoginToken token = new AutoLoginToken();
		token.setAccountType(1);
		token.setAccountId(accountId);
		token.setAutoLoginSign(sign);
		// The login name is taken from what the user typed, not from the reply.
		user.setLoginName(userName);
		user.setAutoLoginToken(token);
		return new MutablePair<Boolean, String>(true, null);
	}
}
