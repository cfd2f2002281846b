/*
 * Both send and verify go through create, which fixes ENCRYPT_AES and the action and stores the
 * token, the channel and the optional code. buildBody turns those into the request. tryRecover
 * turns a code-0 reply into a SecurityInfo holding the reply's Email and PhoneNo values.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全验证: act 84 sends a code to the account's bound mail or phone (Channel "mail" / "phone")
 * and answers where it went; act 85 checks the code the user typed.
 */
public class SecurityCodeCoder extends ProtocolCoder<SecurityInfo> {

	private String accessToken;
	private String channel;
	private String securityCode;

	private SecurityCodeCoder(Context context, String url, ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	public static SecurityCodeCoder send(Context context, String accessToken, String channel) {
		return create(context, (short) 84, accessToken, channel, null);
	}

	public static SecurityCodeCoder verify(Context context, String accessToken, String channel, String securityCode) {
		return create(context, (short) 85, accessToken, channel, securityCode);
	}

	private static SecurityCodeCoder create(Context context, short act, String accessToken, String channel,
			String securityCode) {
		SecurityCodeCoder coder = new SecurityCodeCoder(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(act);
		coder.accessToken = accessToken;
		coder.channel = channel;
		coder.securityCode = securityCode;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("AccessToken", accessToken);
		body.put("Channel", channel);
		// Only verify passes a code, so a send request carries just AccessToken and Channel; a
		// verify with a null code produces the same body.
		if (securityCode != null) {
			body.put("SecurityCode", securityCode);
		}
		return body;
	}

	@Override
	protected boolean tryRecover(ProtocolContext protocolContext, int resultCode, MutablePair<String, SecurityInfo> pair,
			JSONObject json) {
		super.tryRecover(protocolContext, resultCode, pair, json);
		// A SecurityInfo is built and "ok" is set only on result code 0; for other codes
		// pair.second stays as the base left it. True is returned in every case.
		if (resultCode == 0) {
			SecurityInfo info = new SecurityInfo();
			info.setEmail(JsonUtil.getString(json, "Email"));
			info.setPhoneNo(JsonUtil.getString(json, "PhoneNo"));
			pair.first = "ok";
			pair.second = info;
		}
		return true;
	}

	@Override
	protected String getUrl() {
		// Returns the same ACCOUNT_URL that the factory gives the constructor.
		return ProtocolConstants.ACCOUNT_URL;
	}
}
