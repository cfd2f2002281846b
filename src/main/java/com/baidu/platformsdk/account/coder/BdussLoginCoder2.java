/*
 * Logs in by sending a BDUSS value together with the access token of an existing LoginContext,
 * under act id 50 with AES encryption. The reply's AccountIDType decides the token. Type 0 keeps
 * the BDUSS on the LoginUser, type 1 takes the login name from the given LoginContext, and any
 * other value fails parsing. On success handleSuccess wraps the user in a new LoginContext with a
 * login guide and, for type 0, saves the original context's account. Error 35100 instead yields a
 * type-1 LoginContext built from the reply.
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

public class BdussLoginCoder2 extends BaseLoginCoder {

	private static final short protocolId = 0x32; // 50
	
	/**
	 * Context supplied by the caller. Its access token goes in the request, and its account name
	 * and type are reused when parsing, saving and handling error 35100, so it must not be null.
	 */
	private LoginContext loginContext;
	
	// BDUSS
	private String bduss;

	public static BdussLoginCoder2 create(Context context,
			LoginContext loginContext, String bduss) {
		BdussLoginCoder2 coder = new BdussLoginCoder2(context,
				ProtocolConstants.ACCOUNT_URL,
				ProtocolContext.create());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolId);

		coder.loginContext = loginContext;
		coder.bduss = bduss;
		return coder;
	}

	private BdussLoginCoder2(Context context, String baseUrl, ProtocolContext protocolContext) {
		super(context, baseUrl, protocolContext);
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		// A null BDUSS is replaced in the field itself, so parseAccount later stores an empty
		// string rather than null for type 0.
		if (bduss == null) {
			bduss = "";
		}
		body.put("BDUSS", bduss);
		body.put("AccessToken", loginContext.getAccessToken());
		return body;
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser,
			JSONObject body) {
		super.parseAccount(loginUser, body);
		MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);
		
		String accountID = JsonUtil.getString(body, "AccountID");
		if (TextUtils.isEmpty(accountID)) {
			result.first = false;
			result.second = absentMessage("AccountID");
			
			return result;
		}
		String autoLoginSign = JsonUtil.getString(body, "AutoLoginSign");
		if (TextUtils.isEmpty(autoLoginSign)) {
			result.first = false;
			result.second = absentMessage("AutoLoginSign");
			
			return result;
		}
		// Checked after AccountID and AutoLoginSign, so the first missing field is the one
		// reported.
		Number number = JsonUtil.getNumber(body, "AccountIDType");
		if (number == null) {
			result.first = false;
			result.second = absentMessage("AccountIDType");
			
			return result;
		}
		AutoLoginToken token = new AutoLoginToken();
		int accIDType = number.intValue();
		// Example: AccountIDType 0 stores the token and the BDUSS; 1 stores the token and the
		// context's account name; 2 sets (false, illegal-value message) and stores no token.
		switch (accIDType) {
		case 0:
		case 1:
		{
			token.setAccountType(accIDType);
			token.setAccountId(accountID);
			token.setAutoLoginSign(autoLoginSign);
			loginUser.setAutoLoginToken(token);
			if (accIDType == 1) {
				loginUser.setLoginName(loginContext.getAccountName());
			}
			if (accIDType == 0) {
				loginUser.setBduss(bduss);
			}
			break;
		}
		default:
		{
			result.first = false;
			result.second = illegalMessage("AccountIDType");
		}
		}
		return result;
	}

	@Override
	protected boolean handleErrorCode(ProtocolContext protocolContext, int errorCode,
			MutablePair<String, Object> result,
			JSONObject responseJson) {
		// Only 35100 fills result.second; every other code is left as is, and true is returned in
		// all cases.
		switch (errorCode) {
		case 35100:
		{
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(JsonUtil.getString(responseJson, "AccessToken"));
			loginContext.setAccountName(this.loginContext.getAccountName());
			loginContext.setAccountType(1);
			
			LoginGuide guide = new LoginGuide();
			guide.setTitle(JsonUtil.getString(responseJson, "AlertMessageTitle"));
			guide.setBody(JsonUtil.getString(responseJson, "AlertMessageBody"));
			loginContext.setLoginGuide(guide);
			result.second = loginContext;
			break;
		}
		default:
			break;
		}
		return true;
	}

	@Override
	protected void handleSuccess(ProtocolContext protocolContext,
			int errorCode, MutablePair<String, Object> result, Object bundle,
			JSONObject responseJson) {
		super.handleSuccess(protocolContext, errorCode, result, bundle, responseJson);
		LoginUser loginUser = (LoginUser) bundle;
		
		LoginContext loginContext = new LoginContext();
		loginContext.setAccessToken(loginUser.getAccessToken());
		loginContext.setAccountName(loginUser.getAccountName());
		loginContext.setAccountType(loginUser.getAutoLoginToken().getAccountType());
		
		LoginGuide guide = new LoginGuide();
		guide.setTitle(JsonUtil.getString(responseJson, "AlertMessageTitle"));
		guide.setBody(JsonUtil.getString(responseJson, "AlertMessageBody"));
		loginContext.setLoginGuide(guide);
		
		// The check uses the type parsed from the reply, but the save uses the type and name of
		// the LoginContext passed to create.
		if (loginContext.getAccountType() == 0) {
			AccountActions.saveAccount(getContext(), 
					this.loginContext.getAccountType(),
					this.loginContext.getAccountName());
		}
		result.second = loginContext;
	}
	
}
