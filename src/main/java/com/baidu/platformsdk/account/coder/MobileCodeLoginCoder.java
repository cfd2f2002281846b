/*
 * Logs in with a phone number and SMS verification code under act id 71, AES encrypted, optionally
 * adding an access token. The two create overloads differ only in whether the token is set, and
 * buildBody sends the AccessToken key only when the token is non-null. If the reply holds both
 * AccountID and AutoLoginSign, parseAccount gives the LoginUser an account-type-1 auto-login token
 * and the phone number as login name. Otherwise it reports the first missing field.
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

public class MobileCodeLoginCoder extends BaseLoginCoder {

	private static final short protocolId = 0x47; // 71
	
	// 手机号
	private String mobileNo;
	
	// 手机验证码
	private String code;
	
	// 可选，不为null时随请求发送
	private String accessToken;

    /**
     * Leaves accessToken null, so the request has no AccessToken key.
     */
    public static MobileCodeLoginCoder create(Context context,
                                              String mobileNo, String code) {
        MobileCodeLoginCoder coder =
                new MobileCodeLoginCoder(context,
                        ProtocolConstants.ACCOUNT_URL,
                        ProtocolContext.create());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActId(protocolId);

        coder.mobileNo = mobileNo;
        coder.code = code;
        return coder;
    }

	public static MobileCodeLoginCoder create(Context context,
			String mobileNo, String code, String accessToken) {
		MobileCodeLoginCoder coder = 
				new MobileCodeLoginCoder(context,
						ProtocolConstants.ACCOUNT_URL,
						ProtocolContext.create());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolId);

		coder.mobileNo = mobileNo;
		coder.code = code;
        // Even an empty string counts as present and is sent, since only null is skipped.
        coder.accessToken = accessToken;
		return coder;
	}

	private MobileCodeLoginCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
		super(context, baseUrl, protocolContext);
	}
	
	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		
		body.put("mobileNo", mobileNo);
		body.put("code", code);
		// Example: create(ctx, phone, "1234") yields a body with only mobileNo and code; passing a
		// token adds a third key.
		if (accessToken != null) {
			body.put("AccessToken", accessToken);
		}
		return body;
	}
	
	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser,
			JSONObject body) {
		super.parseAccount(loginUser, body);
		MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);
		String accountID = JsonUtil.getString(body, "AccountID");
		// Failure returns (false, message) before the LoginUser is touched beyond base parsing.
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
		// The login name comes from the request's phone number.
		loginUser.setLoginName(mobileNo);
		loginUser.setAutoLoginToken(token);
		return result;
	}

	@Override
	protected String getUrl() {
		// Returns the constant unless it is empty, then the base URL.
		String url = ProtocolConstants.ACCOUNT_URL;
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return super.getUrl();
	}
}
