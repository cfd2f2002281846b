/*
 * Binds a phone number, verified by an SMS code, to the account behind an access token, with an
 * optional second check, under act id 11. The three create overloads choose the SecurityType sent:
 * none gives "0", a security code alone gives "1", and a security code with a full phone number
 * gives "2". When the reply's error code is 0, tryRecover marks the current LoginUser as
 * phone-bound. If that user's account name lines up with fullPhoneNo under encodeBody, the user is
 * renamed and saved. The result is a bare "ok" with no payload.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindCoder extends ProtocolCoder<Void> {

	private static final short protocolId = 11;
	
	// 授权code
	private String accessToken;
	
	// 待绑定的手机号
	private String phoneNo;
	
	// 手机号验证码
	private String phoneCode;
	
	// 二次认证的类型
	private String securityType = null;
	
	// 手机号，用于二次认证
	private String fullPhoneNo;
	
	// 二次认证验证码
	private String securityCode;
	
	/**
	 * Security type "1" sends the code but leaves fullPhoneNo null, so encodeBody will not match.
	 */
	public static PhoneBindCoder create(Context context,
			String accessToken, String phoneNo, String phoneCode, String securityCode) {
		return createWithSecurity(context, accessToken, phoneNo, phoneCode, "1", securityCode);
	}
	
	public static PhoneBindCoder create(Context context,
			String accessToken, String phoneNo, String phoneCode, String fullPhoneNo, String securityCode) {
		// fullPhoneNo is set after the shared builder because only this overload needs it.
		PhoneBindCoder coder = createWithSecurity(context, accessToken, phoneNo, phoneCode, "2", securityCode);
		coder.fullPhoneNo = fullPhoneNo;
		
		return coder;
	}
	
	public static PhoneBindCoder create(Context context,
			String accessToken, String phoneNo, String phoneCode) {
		return createWithSecurity(context, accessToken, phoneNo, phoneCode, null, null); 
	}
	
	private static PhoneBindCoder createWithSecurity(Context context,
			String accessToken, String phoneNo, String phoneCode, String securityType, String securityCode) {
		PhoneBindCoder coder = new PhoneBindCoder(context,
				ProtocolConstants.ACCOUNT_URL,
				ProtocolContext.create());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolId);
		
		coder.accessToken = accessToken;
		coder.phoneNo = phoneNo;
		coder.phoneCode = phoneCode;
		coder.securityType = securityType;
		coder.securityCode = securityCode;
		return coder;
	}

	private PhoneBindCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
		super(context, baseUrl, protocolContext);
	}
	
	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		
		body.put("AccessToken", accessToken);
		body.put("PhoneNo", phoneNo);
		body.put("PhoneCode", phoneCode);
		// With no security type, SecurityCode is omitted entirely.
		if (securityType == null) {
			body.put("SecurityType", "0");
			
		} else {
			body.put("SecurityType", securityType);
			body.put("SecurityCode", securityCode);
		}
		
		return body;
	}
	
	@Override
	protected boolean tryRecover(ProtocolContext protocolContext,
			int errorCode, MutablePair<String, Void> result, JSONObject responseJson) {
		super.tryRecover(protocolContext, errorCode, result, responseJson);
		
		// Non-zero codes leave result as the base class set it; true is returned either way.
		if (errorCode == 0) {
			LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
			if (loginUser != null) {
				loginUser.setPhoneBound(true);
				// A match replaces both the account name and the login name with fullPhoneNo and
				// persists the user.
				if (encodeBody(loginUser.getAccountName())) {
					loginUser.setAccountName(fullPhoneNo);
                    loginUser.setLoginName(fullPhoneNo);
                    AccountActions.saveLoginUser(getContext(), loginUser);
                }
			}
			
			result.first = "ok";
		}
		return true;
	}
	
	// 判断fullPhoneNo中非数字部分之外的字符是否与给定帐号名逐位一致
	private boolean encodeBody(String mobileNo) {
		// Differing lengths or an empty value on either side mean no match.
		if (TextUtils.isEmpty(fullPhoneNo) ||
				TextUtils.isEmpty(mobileNo) ||
				fullPhoneNo.length() != mobileNo.length()) {
			return false;
		}
		// Every non-digit becomes 'a'; x and y bracket the masked span, and only characters before
		// x or after y are compared. Example: "138****5678" against "13812345678" gives x=3 and
		// y=6, so positions 0–2 and 7–10 are checked and they match. If fullPhoneNo has no
		// non-digit, x and y are -1, every position satisfies i > y, and the whole strings must be
		// equal.
		String temp = fullPhoneNo.replaceAll("[^0-9]", "a");
		int x = temp.indexOf("a");
		int y = temp.lastIndexOf("a");
		
		char ch;
		for (int i = 0; i < temp.length(); i++) {
			if (i < x || i > y) {
				ch = temp.charAt(i);
				if (mobileNo.charAt(i) != ch) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected String getUrl() {
		// Uses the constant unless it is empty, then the base URL.
		String url = ProtocolConstants.ACCOUNT_URL;
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return super.getUrl();
	}

}
