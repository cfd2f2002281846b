/*
 * Logs in with a BDUSS alone under command 0x0002. On success it stores on the user the given user
 * name, the sent BDUSS and a type-0 auto-login token. The base class does the common parsing
 * before this and saves the user afterwards.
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

public class BdussLoginCoder extends BaseLoginCoder {

	private final static short commandType = 0x0002;

	private String bduss;
	private String userName;

	private BdussLoginCoder(Context context, String url, ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	public static BdussLoginCoder create(Context context, String userName,
                                         String bduss) {
		BdussLoginCoder coder = new BdussLoginCoder(context, ProtocolConstants.PROTOCOL_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(commandType);
		coder.bduss = bduss;
		coder.userName = userName;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		// A null bduss is put as it is, which drops the key because JSONObject.put removes a key
		// whose value is null. BdussAccessTokenLoginCoder sends an empty string instead.
		body.put("BDUSS", bduss);
		return body;
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser user, JSONObject body) {
		super.parseAccount(user, body);

		MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);

		// AccountID is checked before AutoLoginSign, so a reply missing both reports only
		// AccountID.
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
		autoLoginToken.setType(0);
		autoLoginToken.setAccountId(accountId);
		autoLoginToken.setAutoLoginSign(autoLoginSign);
		// userName comes from the factory, not from the reply. The reply's UserName was set
		// earlier by the base class and stays as the separate user name.
		user.setLoginName(userName);
		user.setAutoLoginToken(autoLoginToken);
		user.setBduss(bduss);

		return result;
	}

}
