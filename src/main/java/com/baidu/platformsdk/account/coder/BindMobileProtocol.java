/*
 * Sends a request to bind a mobile number to the account behind an access token, under action id
 * 66 with AES encryption. Both factories go through createInternal. create leaves option null, so
 * buildBody sends option "0" and no security code. createWithOption sends the given option
 * together with SecurityCode. tryRecover marks a zero error code as "ok", and getUrl prefers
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
 * 绑定手机的协议
 * 
 */
public class BindMobileProtocol extends ProtocolCoder<Void> {
	// 协议码
	private static final short protocolCode = 66;

	// 协议请求参数
	private String accessToken;
	private String mobileNo;
	/**
	 * Null selects the default option "0" in buildBody.
	 */
	private String option = null;
	private String securityCode;

	private BindMobileProtocol(Context context, String url, ProtocolContext dataContext) {
		super(context, url, dataContext);
	}

	/**
	 * 获取ProtocolCoder对象
	 * 
	 * @return ProtocolCoder对象
	 */
	public static BindMobileProtocol create(Context context, String accessToken, String mobileNo) {
		return createInternal(context, accessToken, mobileNo, null, null);
	}

	/**
	 * Passing a null option gives the same body as create, and securityCode is then not sent.
	 */
	public static BindMobileProtocol createWithOption(Context context, String accessToken, String mobileNo,
			String option, String securityCode) {
		return createInternal(context, accessToken, mobileNo, option, securityCode);
	}

	private static BindMobileProtocol createInternal(Context context, String accessToken, String mobileNo,
			String option, String securityCode) {
		BindMobileProtocol coder = new BindMobileProtocol(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolCode);
		coder.accessToken = accessToken;
		coder.mobileNo = mobileNo;
		coder.option = option;
		coder.securityCode = securityCode;
		return coder;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext dataContext) throws JSONException {
		JSONObject requestBody = new JSONObject();
		requestBody.put("AccessToken", accessToken);
		requestBody.put("mobileNo", mobileNo);
		// With a null option the body is AccessToken, mobileNo and option "0". Otherwise
		// SecurityCode is put next to the given option.
		if (option == null) {
			requestBody.put("option", "0");
		} else {
			requestBody.put("option", option);
			requestBody.put("SecurityCode", securityCode);
		}

		return requestBody;
	}

	@Override
	protected boolean tryRecover(ProtocolContext dataContext, int errCode, MutablePair<String, Void> pair, JSONObject bodyJson) {
		// The base handling runs first, then a zero error code sets pair.first to "ok" as the
		// success result. True is returned for every code.
		super.tryRecover(dataContext, errCode, pair, bodyJson);
		if (errCode == 0) {
			pair.first = "ok";
		}
		return true;
	}
	
	@Override
	protected String getUrl() {
		// A null or empty SERVER_URL falls back to the base class URL.
		if (!TextUtils.isEmpty(ProtocolConstants.SERVER_URL)) {
			return ProtocolConstants.SERVER_URL;
		}
		return super.getUrl();
	}
	
}
