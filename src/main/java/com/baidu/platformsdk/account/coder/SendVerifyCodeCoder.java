package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码 (act 81): the server sends a code by SMS to a phone number or by mail to an address.
 * Type: "1" register, "2" login, "3" upgrade to a new account, "4" upgrade to an existing phone,
 * "5" bind or convert (AccessToken of the account being bound).
 */
public class SendVerifyCodeCoder extends ProtocolCoder<Void> {

	private String account;
	private String type;
	private String accessToken;

	private SendVerifyCodeCoder(Context context, String url, ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	public static SendVerifyCodeCoder create(Context context, String account, String type, String accessToken) {
		SendVerifyCodeCoder coder = new SendVerifyCodeCoder(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId((short) 81);
		coder.account = account;
		coder.type = type;
		coder.accessToken = accessToken;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("Account", account);
		body.put("Type", type);
		if (accessToken != null) {
			body.put("AccessToken", accessToken);
		}
		return body;
	}

	@Override
	protected boolean tryRecover(ProtocolContext protocolContext, int resultCode, MutablePair<String, Void> pair,
			JSONObject json) {
		super.tryRecover(protocolContext, resultCode, pair, json);
		if (resultCode == 0) {
			pair.first = "ok";
		}
		return true;
	}

	@Override
	protected String getUrl() {
		return ProtocolConstants.ACCOUNT_URL;
	}
}
