/*
 * Logs in with a BDUSS plus the access token held by a LoginContext, under command 0x002D. The
 * reply's AccountIDType sets the token type: type 0 keeps the sent BDUSS on the user, and type 2
 * copies the login name from the LoginContext. Both a successful reply and return code 33100 put a
 * new LoginContext into result.second. That context carries the reply's alert title and body as a
 * LoginGuide.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BdussAccessTokenLoginCoder extends BaseLoginCoder {

	private final static short commandType = 0x002D;

	/**
	 * Source of the access token that is sent, and of the login name copied into the user and into
	 * any new LoginContext. It must be non-null before buildBody runs.
	 */
	private LoginContext loginContext;
	private String bduss;

	private BdussAccessTokenLoginCoder(Context context, String url, ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	public static BdussAccessTokenLoginCoder create(Context context, LoginContext loginContext,
                                                    String bduss) {
		BdussAccessTokenLoginCoder coder = new BdussAccessTokenLoginCoder(
				context, ProtocolConstants.PROTOCOL_URL, ProtocolContext.getInstance());

		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(commandType);
		coder.loginContext = loginContext;
		coder.bduss = bduss;

		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		// A null BDUSS becomes an empty string. That replaced value is also what parseAccount
		// later stores on a type-0 user.
		bduss = bduss == null ? "" : bduss;
		body.put("BDUSS", bduss);
		body.put("AccessToken", loginContext.getAccessToken());

		return body;
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser user, JSONObject body) {
		super.parseAccount(user, body);

		MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);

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
		// AccountIDType is required. If it is absent, the result carries an absent message; if it
		// is any value other than 0 or 2, the result carries an illegal-value message. In both
		// cases no token is set on the user.
		Number accountIdType = JsonUtil.getNumber(body, "AccountIDType");
		if(accountIdType != null) {
			switch (accountIdType.intValue()) {
				case 0:
				case 2:

					autoLoginToken.setType(accountIdType.intValue());
					autoLoginToken.setAccountId(accountId);
					autoLoginToken.setAutoLoginSign(autoLoginSign);
					user.setAutoLoginToken(autoLoginToken);

					// With type 2, the base class then also requires HasEmail_91.
					if(accountIdType.intValue() == 2) {
						//更新用户名
						user.setLoginName(loginContext.getLoginName());
					}

					if(accountIdType.intValue() == 0) {
						user.setBduss(bduss);
					}

					return result;

				default:
					result.first = false;
					result.second = illegalMessage("AccountIDType");
					break;
			}
		} else {
			result.first = false;
			result.second = absentMessage("AccountIDType");
			return result;
		}

		return result;
	}

	@Override
	protected boolean handleErrorCode(ProtocolContext protocolContext,
			int ret, MutablePair<String, Object> result, JSONObject body) {
		// Only 33100 produces a follow-up LoginContext: type 2, the reply's AccessToken, and the
		// login name from the request. Other codes leave result as it is, and every code returns
		// true.
		if(ret == 33100) {
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(JsonUtil.getString(body, "AccessToken"));
			loginContext.setLoginName(this.loginContext.getLoginName());
			loginContext.setType(2);

			LoginGuide loginGuide = new LoginGuide();
			loginGuide.setTitle(JsonUtil.getString(body, "AlertMessageTitle"));
			loginGuide.setMessage(JsonUtil.getString(body, "AlertMessageBody"));
			loginContext.setLoginGuide(loginGuide);

			result.second = loginContext;
		}

		return true;
	}

	@Override
	protected void handleSuccess(ProtocolContext protocolContext, int ret,
			MutablePair<String, Object> result, Object data, JSONObject body) {
		// The base call sets "ok" and the user, and second is then overwritten with the
		// LoginContext built below.
		super.handleSuccess(protocolContext, ret, result, data, body);

		LoginUser user = (LoginUser)data;
		LoginContext loginContext = new LoginContext();
		loginContext.setAccessToken(user.getAccessToken());
		loginContext.setLoginName(user.getLoginName());
		// Casting data to LoginUser holds because tryRecover passes the parsed user here. The
		// token type comes from AccountIDType.
		loginContext.setType(user.getAutoLoginToken().getType());

		LoginGuide loginGuide = new LoginGuide();
		loginGuide.setTitle(JsonUtil.getString(body, "AlertMessageTitle"));
		loginGuide.setMessage(JsonUtil.getString(body, "AlertMessageBody"));
		loginContext.setLoginGuide(loginGuide);

		// For a type-0 token, the stored login name is updated using the type and name from the
		// request's LoginContext, not from the reply.
		if(loginContext.getType() == 0) {
			AccountActions.updateLoginName(getContext(), this.loginContext
					.getType(), this.loginContext.getLoginName());
		}

		result.second = loginContext;
	}

}
