/*
 * Builds the change-password request. create fixes ENCRYPT_AES and action 83 and stores the token
 * and both passwords, which buildBody sends as AccessToken, OldPassword and NewPassword.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码 (act 83).
 */
public class ModifyPasswordCoder extends ProtocolCoder<Void> {

	private String accessToken;
	private String oldPassword;
	private String newPassword;

	private ModifyPasswordCoder(Context context, String url, ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	public static ModifyPasswordCoder create(Context context, String accessToken, String oldPassword,
			String newPassword) {
		ModifyPasswordCoder coder = new ModifyPasswordCoder(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId((short) 83);
		coder.accessToken = accessToken;
		coder.oldPassword = oldPassword;
		coder.newPassword = newPassword;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("AccessToken", accessToken);
		body.put("OldPassword", oldPassword);
		body.put("NewPassword", newPassword);
		return body;
	}

	@Override
	protected boolean tryRecover(ProtocolContext protocolContext, int resultCode, MutablePair<String, Void> pair,
			JSONObject json) {
		super.tryRecover(protocolContext, resultCode, pair, json);
		// After the base handling, only result code 0 sets pair.first to "ok"; any other code
		// leaves pair.first as the base left it. The method returns true in every case.
		if (resultCode == 0) {
			pair.first = "ok";
		}
		return true;
	}

	@Override
	protected String getUrl() {
		// Returns the same ACCOUNT_URL that the factory passed to the constructor.
		return ProtocolConstants.ACCOUNT_URL;
	}
}
