/*
 * Builds the verify-account request. The factory fixes ENCRYPT_AES and action 4 against
 * ACCOUNT_URL with the shared ProtocolContext, and the body carries only the current passport
 * access token.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Run after a new session: has the server check the logged-in user's access token (none when
 * nobody is logged in).
 */
public class AccountVerifyTask extends ProtocolCoder<Void> {

	public static AccountVerifyTask create(Context context) {
		AccountVerifyTask task = new AccountVerifyTask(context);
		task.setEncryptType(ENCRYPT_AES);
		task.setActId((short) 4);
		return task;
	}

	private AccountVerifyTask(Context context) {
		super(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.getInstance());
	}

	@Override
	protected JSONObject buildBody(ProtocolContext context) throws JSONException {
		String token = BDPlatformPassportContext.getInstance().getAccessToken();
		JSONObject body = new JSONObject();
		// A missing token is sent as an empty string instead of being left out, so the AccessToken
		// key is always present.
		body.put("AccessToken", token == null ? "" : token);
		return body;
	}

	@Override
	protected boolean tryRecover(ProtocolContext protocolContext, int resultCode, MutablePair<String, Void> pair,
			JSONObject json) {
		// Returns true for every result code and, unlike ModifyPasswordCoder, does not call
		// super.tryRecover.
		return true;
	}
}
