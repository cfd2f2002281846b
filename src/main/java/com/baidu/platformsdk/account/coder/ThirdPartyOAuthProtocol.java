/*
 * Logs in through a third-party OAuth platform under action id 47 with AES encryption. buildBody
 * sends the platform type and OAuth parameters, with the version defaulting to "2". parseAccount
 * needs only AccountID and stores a type 2 token with no sign, marking the user as a third-party
 * login. Error codes 37100 and 37101 produce a LoginContext with the server's access token and
 * alert text. The constructor turns off updating the new login user for every instance.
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

/**
 * 第三方登陆的协议
 * 
 */
public class ThirdPartyOAuthProtocol extends BaseLoginCoder {
	// 协议码
	private static final short protocolCode = 47;

	// 协议请求参数
	private String thirdPlatformType;
	private String oauthVersion;
	/**
	 * Sent unchanged under OAuthParams.
	 */
	private String oauthParams;

	private ThirdPartyOAuthProtocol(Context context, String url, ProtocolContext dataContext) {
		super(context, url, dataContext);
		setUpdateNewLoginUser(false);
	}

	/**
	 * 获取ProtocolCoder对象
	 * 
	 * @return ProtocolCoder对象
	 */
	public static ThirdPartyOAuthProtocol create(Context context, String thirdPlatformType, String oauthParams,
			String oauthVersion) {
		ThirdPartyOAuthProtocol coder = new ThirdPartyOAuthProtocol(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolCode);
		coder.thirdPlatformType = thirdPlatformType;
		coder.oauthParams = oauthParams;
		coder.oauthVersion = oauthVersion;
		return coder;
	}

	/**
	 * 设置请求正文
	 */
	@Override
	protected JSONObject buildBody(ProtocolContext dataContext) throws JSONException {
		JSONObject requestBody = new JSONObject();

		requestBody.put("ThirdPlatformType", thirdPlatformType);
		requestBody.put("OAuthParams", oauthParams);

		// A null or empty version becomes "2". For example, an empty string sends OAuthVersion "2"
		// and "1" sends "1".
		if (!TextUtils.isEmpty(oauthVersion)) {
			requestBody.put("OAuthVersion", oauthVersion);
		} else {
			requestBody.put("OAuthVersion", "2");
		}

		return requestBody;
	}

	/**
	 * 解析请求正文
	 */
	@Override
	protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser, JSONObject bodyJson) {
		super.parseAccount(loginUser, bodyJson);

		MutablePair<Boolean, String> pair = new MutablePair<Boolean, String>(true, null);

		String key = "AccountID";
		String accIdValue = JsonUtil.optString(bodyJson, key);
		if (TextUtils.isEmpty(accIdValue)) {
			pair.first = false;
			pair.second = absentMessage(key);
			return pair;
		}

		// No AutoLoginSign is read here, so the token carries a null sign. The other logins fail
		// when the sign is missing.
		AutoLoginToken autoLoginToken = new AutoLoginToken();
		autoLoginToken.setAutoLoginType(2);
		autoLoginToken.setAccountId(accIdValue);
		autoLoginToken.setAutoLoginSign(null);

		// Flags the user as a third-party login, alongside the type 2 token.
		loginUser.setThirdPartyLogin(true);
		loginUser.setAutoLoginToken(autoLoginToken);
		return pair;
	}

	@Override
	protected boolean handleErrorCode(ProtocolContext dataContext, int errCode, MutablePair<String, Object> pair,
			JSONObject bodyJson) {
		switch (errCode) {
		// Both codes build the same LoginContext: no user name, login type 2, and the server's
		// AccessToken plus the alert title and body.
		case 37100:
		case 37101:
			LoginContext lc = new LoginContext();

			lc.setAccessToken(JsonUtil.optString(bodyJson, "AccessToken"));
			lc.setUserName(null);
			lc.setLoginType(2);

			LoginGuide loginGuide = new LoginGuide();
			loginGuide.setTitle(JsonUtil.optString(bodyJson, "AlertMessageTitle"));
			loginGuide.setMessage(JsonUtil.optString(bodyJson, "AlertMessageBody"));
			lc.setLoginGuide(loginGuide);

			pair.second = lc;
			break;
		default:
			break;
		}

		// Other codes leave pair untouched, and true is returned in every case.
		return true;
	}

}
