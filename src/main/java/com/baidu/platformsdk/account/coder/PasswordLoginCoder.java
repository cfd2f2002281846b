/*
 * Logs in with a user name and either a password (command 44) or a stored auto-login sign (command
 * 48), and builds a type-2 auto-login token from the reply. Each factory supplies buildParams
 * through an anonymous subclass, and buildBody returns what it builds. Saving the login user is
 * turned off in the constructor, so a successful login returns the parsed user unsaved. Return
 * codes 42100, 32100, 42101 and 32101 put a type-2 LoginContext with the reply's AccessToken and
 * alert text into result.second.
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

public abstract class PasswordLoginCoder extends BaseLoginCoder {

	/**
	 * Set by both factories. It becomes the login name on success and is also used by the error
	 * handling.
	 */
	private String userName;

	private PasswordLoginCoder(Context context, String url, ProtocolContext protocolContext) {
		super(context, url, protocolContext);
		// Set in the constructor, so neither factory saves the user or makes it the current login.
		setUpdateNewLoginUser(false);
	}

	public static PasswordLoginCoder newInstance(Context context, final String userName, final String password) {
		PasswordLoginCoder coder = new PasswordLoginCoder(context, ProtocolConstants.PROTOCOL_URL, ProtocolContext.getInstance()) {

			@Override
			protected JSONObject buildParams(ProtocolContext protocolContext)
					throws JSONException {
				JSONObject body = new JSONObject();
				body.put("UserName", userName);
				// The password is sent under "Password" and is not kept in a field of the coder.
				body.put("Password", password);
				return body;
			}

		};
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId((short) 44);

		coder.userName = userName;

		return coder;
	}
	
	public static PasswordLoginCoder newTokenInstance(Context context, final String userName, final String autoLoginSign) {
		PasswordLoginCoder coder = new PasswordLoginCoder(context, ProtocolConstants.PROTOCOL_URL, ProtocolContext.getInstance()) {

			@Override
			protected JSONObject buildParams(ProtocolContext protocolContext)
					throws JSONException {
				JSONObject body = new JSONObject();
				body.put("UserName", userName);
				// The sign is sent under "UapAutoLoginSign". Only the command id and this key
				// differ from newInstance.
				body.put("UapAutoLoginSign", autoLoginSign);
				return body;
			}

		};
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId((short) 48);

		coder.userName = userName;

		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		// Returns whatever the factory's override builds, so the two login modes share all
		// parsing.
		return buildParams(protocolContext);
	}

	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser user, JSONObject body) {
		super.parseAccount(user, body);

		//检查AccountID，AutoLoginSign是否存在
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
		// Type 2 makes the base class also require HasEmail_91 in the reply.
		autoLoginToken.setType(2);
		autoLoginToken.setAccountId(accountId);
		autoLoginToken.setAutoLoginSign(autoLoginSign);
		if(!TextUtils.isEmpty(userName)) {
			user.setLoginName(userName);
		}
		user.setAutoLoginToken(autoLoginToken);

		return result;
	}

	abstract protected JSONObject buildParams(ProtocolContext protocolContext)
			throws JSONException;

	/**
	 * 处理接口错误码，并生成特定的LoginContext
	 * @param protocolContext
	 * @param ret 错误码
	 * @param result 返回结果的pair
	 * @param body 返回的json body
	 * @return 总是返回true
	 */
	@Override
	protected boolean handleErrorCode(ProtocolContext protocolContext,
			int ret, MutablePair<String, Object> result, JSONObject body) {
		// The stored type-2 login name is updated only for 42100 and 32100 with a non-empty
		// userName. Codes 42101 and 32101 skip this but still get a LoginContext.
		if((ret == 42100 || ret == 32100) && !TextUtils.isEmpty(userName)) {
			//更新user_name
			AccountActions.updateLoginName(getContext(), 2, userName);
		}

		if(ret == 42100 || ret ==32100 || ret == 42101 || ret == 32101) {
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(JsonUtil.getString(body, "AccessToken"));
			if(!TextUtils.isEmpty(userName)) {
				loginContext.setLoginName(userName);
			}
			loginContext.setType(2);

			LoginGuide loginGuide = new LoginGuide();
			loginGuide.setTitle(JsonUtil.getString(body, "AlertMessageTitle"));
			loginGuide.setMessage(JsonUtil.getString(body, "AlertMessageBody"));
			loginContext.setLoginGuide(loginGuide);

			result.second = loginContext;
		}

		return true;
	}

}
