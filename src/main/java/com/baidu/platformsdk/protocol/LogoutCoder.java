/*
 * Sends an access token to the account address, AES-encrypted under act id 5, and expects no value
 * back.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs an access token out on the server.
 */
public class LogoutCoder extends ProtocolCoder<Void> {

	private String accessToken;

	public static LogoutCoder create(Context context, String accessToken) {
		LogoutCoder coder = new LogoutCoder(context);
		coder.accessToken = accessToken;
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId((short) 5);
		return coder;
	}

	private LogoutCoder(Context context) {
		super(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.getInstance());
	}

	@Override
	protected JSONObject buildBody(ProtocolContext context) throws JSONException {
		JSONObject body = new JSONObject();
		// A null token is sent as an empty string, so the body always has the AccessToken key.
		body.put("AccessToken", accessToken == null ? "" : accessToken);
		return body;
	}

	@Override
	protected boolean tryRecover(ProtocolContext protocolContext, int resultCode, MutablePair<String, Void> pair,
			JSONObject json) {
		// Returns true for every result code and stores nothing in pair.
		return true;
	}
}
