/*
 * Asks the server, under action id 10, to handle a phone security code for the account behind an
 * access token. The three public factories differ only in the SecurityType they fix. The plain
 * create uses null, which buildBody sends as "0" with no code; create with a code uses "1";
 * createWithType2 uses "2". tryRecover turns a zero error code into "ok", and getUrl prefers
 * ProtocolConstants.SERVER_URL.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机短信验证码
 * 
 */
public class SendPhoneSecurityCodeProtocol extends ProtocolCoder<Void> {
	// 协议码
	private static final short protocolCode = 10;

	// 协议请求参数
	private String accessToken;
	private String phoneNo;
	/**
	 * Null means type "0" and no SecurityCode in the body.
	 */
	private String securityType = null;
	private String securityCode;

	private SendPhoneSecurityCodeProtocol(Context context, String url, ProtocolContext dataContext) {
		super(context, url, dataContext);
	}

	/**
	 * 获取ProtocolCoder对象, security type = 1
	 * 
	 * @return ProtocolCoder对象
	 */
	public static SendPhoneSecurityCodeProtocol create(Context context, String accessToken, String phoneNo,
			String securityCode) {
		// Fixes SecurityType "1" and sends the code next to it.
		return createInternal(context, accessToken, phoneNo, "1", securityCode);
	}

	public static SendPhoneSecurityCodeProtocol createWithType2(Context context, String accessToken, String phoneNo,
			String securityCode) {
		return createInternal(context, accessToken, phoneNo, "2", securityCode);
	}

	/**
	 * Overload without a code; the body gets SecurityType "0".
	 */
	public static SendPhoneSecurityCodeProtocol create(Context context, String accessToken, String phoneNo) {
		return createInternal(context, accessToken, phoneNo, null, null);
	}

	private static SendPhoneSecurityCodeProtocol createInternal(Context context, String accessToken, String phoneNo,
			String securityType, String securityCode) {
		SendPhoneSecurityCodeProtocol coder = new SendPhoneSecurityCodeProtocol(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolCode);
		coder.accessToken = accessToken;
		coder.phoneNo = phoneNo;
		coder.securityType = securityType;
		coder.securityCode = securityCode;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext dataContext) throws JSONException {
		JSONObject requestBody = new JSONObject();

		requestBody.put("AccessToken", accessToken);
		requestBody.put("PhoneNo", phoneNo);
		// For example, createWithType2(ctx, token, phone, "123456") gives SecurityType "2" and
		// SecurityCode "123456", while create(ctx, token, phone) gives only SecurityType "0".
		if (securityType == null) {
			requestBody.put("SecurityType", "0");
		} else {
			requestBody.put("SecurityType", securityType);
			requestBody.put("SecurityCode", securityCode);
		}

		return requestBody;
	}

	@Override
	protected boolean tryRecover(ProtocolContext dataContext, int errCode, MutablePair<String, Void> pair, JSONObject bodyJson) {
		// After the base recovery, errCode 0 sets pair.first to "ok". Every code returns true.
		super.tryRecover(dataContext, errCode, pair, bodyJson);
		if(errCode == 0) {
			pair.first = "ok";
		}
		return true;
	}
	
	@Override
	protected String getUrl() {
		// Falls back to the base URL only when SERVER_URL is null or empty.
		if (!TextUtils.isEmpty(ProtocolConstants.SERVER_URL)) {
			return ProtocolConstants.SERVER_URL;
		}
		return super.getUrl();
	}

}
