/*
 * Sends a phone-number-and-SMS-code login that also carries an existing access token, under act id
 * 74 with AES encryption. The static create method is the only entry point; it stores the three
 * values that buildBody later writes into the request. parseAccount requires AccountID and
 * AutoLoginSign in the reply. On success it gives the LoginUser an account-type-1 auto-login token
 * and uses the phone number as its login name.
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

public class AccessTokenPhoneLoginCoder extends BaseLoginCoder {

	/**
	 * Act id sent with each request built by this coder.
	 */
	private static final short protocolId = 0x4a; // 74

	private String accessToken;
	
	// 手机号
	private String mobileNo;
	
	// 手机验证码
	private String code;
	
	public static AccessTokenPhoneLoginCoder create(Context context,
			String accessToken, String mobileNo, String code) {
		AccessTokenPhoneLoginCoder coder = 
				new AccessTokenPhoneLoginCoder(context,
						ProtocolConstants.ACCOUNT_URL,
						ProtocolContext.create());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolId);

		coder.accessToken = accessToken;
		coder.mobileNo = mobileNo;
		coder.code = code;
		return coder;
	}

	private AccessTokenPhoneLoginCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
		super(context, baseUrl, protocolContext);
	}
	
	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		
		body.put("AccessToken", accessToken);
		// 手机号码
		body.put("mobileNo", mobileNo);
		// 手机验证码
		body.put("code", code);
		return body;
	}
	
	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser,
			JSONObject body) {
		super.parseAccount(loginUser, body);
		MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);
		String accountID = JsonUtil.getString(body, "AccountID");
		// An empty or absent AccountID stops parsing with (false, message naming the field); the
		// LoginUser then gets no token or login name.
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
        token.setAccountType(1);
        token.setAccountId(accountID);
        token.setAutoLoginSign(autoLoginSign);
		// The login name is the phone number that was sent, not a value taken from the reply.
		loginUser.setLoginName(mobileNo);
		loginUser.setAutoLoginToken(token);
		return result;
	}

	@Override
	protected String getUrl() {
		// The constant is used whenever it is non-empty; only an empty constant falls back to the
		// base class URL.
		String url = ProtocolConstants.ACCOUNT_URL;
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return super.getUrl();
	}
}
