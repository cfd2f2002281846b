/*
 * Performs a guest login that sends no fields of its own. create sets the action and encryption,
 * and parseAccount turns the reply's id and sign into a new auto-login token stored on the
 * LoginUser.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONObject;

/**
 * Guest login (action 61, encrypt type 0) that yields a token of account type 0.
 */
public class GuestLoginProtocol extends BaseLoginCoder {
	private GuestLoginProtocol(Context context, String url, ProtocolContext ctx) {
		super(context, url, ctx);
	}

	public static GuestLoginProtocol create(Context context) {
		GuestLoginProtocol instance = new GuestLoginProtocol(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create());

		instance.setEncryptType(ENCRYPT_RAW);
		instance.setActId((short) 61);

		return instance;
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser mtUser, JSONObject bodyOfServer) {
		// The base parse runs first; the returned pair then carries success in first and an error
		// message in second.
		super.parseAccount(mtUser, bodyOfServer);

		MutablePair<Boolean, String> r = new MutablePair<Boolean, String>(true, null);

		String accountId = JsonUtil.getString(bodyOfServer, "AccountID");
		// A missing id or sign returns false with the base absent-field message and leaves the
		// user's token unset.
		if (TextUtils.isEmpty(accountId)) {
			r.first = false;
			r.second = super.absentMessage("AccountID");
			return r;
		}

		String autoLoginSign = JsonUtil.getString(bodyOfServer, "AutoLoginSign");
		if (TextUtils.isEmpty(autoLoginSign)) {
			r.first = false;
			r.second = super.absentMessage("AutoLoginSign");
			return r;
		}

		AutoLoginToken autoLoginToken = new AutoLoginToken();
		// The type is fixed at 0, the case GuestAutoLoginProtocol treats as updating the newest
		// login user and clearing its result on code 36100.
		autoLoginToken.setAccountType(0);
		autoLoginToken.setAccountId(accountId);
		autoLoginToken.setAutoLoginSign(autoLoginSign);

		mtUser.setAutoLoginToken(autoLoginToken);

		return r;
	}

}
