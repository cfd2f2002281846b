/*
 * Binds an account, identified by user name, bind code and password, using an access token. The
 * two factories differ: create uses act id 22 and keeps the base update behaviour. createNoUpdate
 * uses act id 39, turns updateNewLoginUser off and also sets updateNewLoginUser2 to false. That
 * second flag makes handleSuccess replace result.second with a LoginContext built from the parsed
 * LoginUser and the reply's alert title and body.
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

public class AccountBindCoder extends BaseLoginCoder {

	private String accessToken;

	/** 绑定的帐号 */
	private String bindUserName;

	/** 绑定帐号的code */
	private String bindCode;

	/** 所绑定帐号的密码 */
	private String password;
	
	/**
	 * True only for instances from create; false makes handleSuccess produce a LoginContext.
	 */
	private boolean updateNewLoginUser2;
	
	public static AccountBindCoder create(Context context,
			String accessToken, String bindUserName,
			String bindCode, String password) {
		AccountBindCoder coder = new AccountBindCoder(context);

		coder.setActId((short) 22);
		coder.setEncryptType(ENCRYPT_AES);

		coder.accessToken = accessToken;
		coder.bindUserName = bindUserName;
		coder.bindCode = bindCode;
		coder.password = password;
		coder.updateNewLoginUser2 = true;

		return coder;
	}

	public static AccountBindCoder createNoUpdate(Context context,
			String accessToken, String bindUserName,
			String bindCode, String password) {
		AccountBindCoder coder = new AccountBindCoder(context);

		coder.setActId((short) 39);
		coder.setEncryptType(ENCRYPT_AES);

		coder.accessToken = accessToken;
		coder.bindUserName = bindUserName;
		coder.bindCode = bindCode;
		coder.password = password;
		coder.updateNewLoginUser2 = false;
		// Both flags are off here: the base class flag via the setter, and this class's own flag
		// for handleSuccess.
		coder.setUpdateNewLoginUser(false);

		return coder;
	}

	private AccountBindCoder(Context context) {
		super(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create());
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser, JSONObject body) {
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
		
		AutoLoginToken token = new AutoLoginToken();
		// Unlike the login coders, the token is type 0 and its sign is stored as an empty string,
		// even though a non-empty AutoLoginSign was required above.
		token.setAccountType(0);
		token.setAccountId(accountID);
		token.setAutoLoginSign("");
		// The login name becomes the user name that was bound.
		loginUser.setLoginName(bindUserName);
		loginUser.setAutoLoginToken(token);
		
		return result;
	}
	
	@Override
	protected void handleSuccess(ProtocolContext protocolContext,
			int errorCode, MutablePair<String, Object> result, Object bundle,
			JSONObject responseJson) {
		// Base handling runs first; with updateNewLoginUser2 true nothing more happens.
		super.handleSuccess(protocolContext, errorCode, result, bundle, responseJson);
		
		if (!updateNewLoginUser2) {
			// bundle is cast to LoginUser and getAutoLoginToken() is dereferenced, so this relies
			// on parseAccount having set the token.
			LoginUser loginUser = (LoginUser) bundle;
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(loginUser.getAccessToken());
			loginContext.setAccountName(loginUser.getAccountName());
			loginContext.setAccountType(loginUser.getAutoLoginToken().getAccountType());
			
			LoginGuide guide = new LoginGuide();
			guide.setTitle(JsonUtil.getString(responseJson, "AlertMessageTitle"));
			guide.setBody(JsonUtil.getString(responseJson, "AlertMessageBody"));
			loginContext.setLoginGuide(guide);
			result.second = loginContext;
		}
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject result = new JSONObject();

		// Keys as sent: AccessToken, BindUserName, BindCode and PassWord.
		result.put("AccessToken", accessToken);
		result.put("BindUserName", bindUserName);
		result.put("BindCode", bindCode);
		result.put("PassWord", password);

		return result;
	}

}
