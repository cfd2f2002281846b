/*
 * Logs in with a code under command 77 and builds a type-4 auto-login token from the reply. The
 * request body comes from buildParams, which newInstance supplies through an anonymous subclass
 * that sends the code under "code". Saving the login user is turned off, so a successful login
 * returns the parsed user without storing it. Return codes 41100, 34100, 41101 and 34101 produce a
 * type-4 LoginContext with the reply's AccessToken and alert text.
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

public abstract class CodeLoginCoder extends BaseLoginCoder {
	
	private String code;
	
	private CodeLoginCoder(Context context, String url,
			ProtocolContext protocolContext) {
		super(context, url, protocolContext);
		// Set in the constructor so it is in force before any request. The base class then skips
		// saving the user and setting it as the current login.
		setUpdateNewLoginUser(false);
	}

	public static CodeLoginCoder newInstance(Context context, final String code) {
		// The code reaches the request only through this anonymous buildParams override.
		CodeLoginCoder coder = new CodeLoginCoder(context, ProtocolConstants.PROTOCOL_URL, ProtocolContext.getInstance()){

			@Override
			protected JSONObject buildParams(ProtocolContext protocolContext)
					throws JSONException {
				JSONObject body = new JSONObject();
				body.put("code", code);
				return body;
			}
			
		};
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId((short) 77);
		
		return coder;
	}
	
	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		// Delegates so that each factory chooses its own request fields.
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
		autoLoginToken.setType(4);
		autoLoginToken.setAccountId(accountId);
		autoLoginToken.setAutoLoginSign(autoLoginSign);
		// A login name is set only when code is non-empty. Otherwise the user gets no login name
		// from this step.
		if(!TextUtils.isEmpty(code)) {
			user.setLoginName(code);
		}
		user.setAutoLoginToken(autoLoginToken);
		
		return result;
	}
	
	abstract protected JSONObject buildParams(ProtocolContext protocolContext)
			throws JSONException;

	@Override
	protected boolean handleErrorCode(ProtocolContext protocolContext,
			int ret, MutablePair<String, Object> result, JSONObject body) {
		// The stored type-4 login name is updated only for 41100 and 34100 with a non-empty code.
		// Codes 41101 and 34101 skip this but still get a LoginContext below.
		if((ret == 41100 || ret == 34100) && !TextUtils.isEmpty(code)) {
			//更新code
			AccountActions.updateLoginName(getContext(), 4, code);
		}
		
		if(ret == 41100 || ret ==34100 || ret == 41101 || ret == 34101) {
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(JsonUtil.getString(body, "AccessToken"));
			if(!TextUtils.isEmpty(code)) {
				loginContext.setLoginName(code);
			}
			loginContext.setType(4);
			
			LoginGuide loginGuide = new LoginGuide();
			loginGuide.setTitle(JsonUtil.getString(body, "AlertMessageTitle"));
			loginGuide.setMessage(JsonUtil.getString(body, "AlertMessageBody"));
			loginContext.setLoginGuide(loginGuide);
			
			result.second = loginContext;
		}
		
		// Returns true for every code, whether or not a LoginContext was built.
		return true;
	}
	
}
