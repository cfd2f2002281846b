/*
 * Builds the request that sets or verifies a pay password. Each of the three factories fixes an
 * act ID and a balance type and passes them to create, which makes the coder on the pay URL with
 * AES encryption and stores the token and password. buildBody then writes these three values into
 * the JSON body. The answer type is Void, so no payload is parsed from a reply.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets or verifies a pay password. The body is AccessToken, PayPassword and, for the 91-bean
 * password, BalanceType 2; the answer carries nothing beyond its result code.
 */
public class PayPasswordCoder extends ProtocolCoder<Void> {

	private String accessToken;
	private String password;
	private String balanceType;

	public static PayPasswordCoder setBaiduBeanPassword(Context context, String accessToken, String password) {
		// Act 370 sets the password, and 371 verifies it. Both of these acts send balance type
		// "0".
		return create(context, (short) 370, accessToken, password, "0");
	}

	public static PayPasswordCoder verifyBaiduBeanPassword(Context context, String accessToken, String password) {
		return create(context, (short) 371, accessToken, password, "0");
	}

	public static PayPasswordCoder verifyBean91Password(Context context, String accessToken, String password) {
		return create(context, (short) 372, accessToken, password, "2");
	}

	private static PayPasswordCoder create(Context context, short actId, String accessToken, String password,
			String balanceType) {
		// The pay URL is read here at creation and read again in getUrl, which falls back to the
		// base URL when it is empty.
		PayPasswordCoder coder = new PayPasswordCoder(context, ProtocolConstants.payUrl, ProtocolContext.getInstance());
		coder.setActId(actId);
		coder.setEncryptType(ENCRYPT_AES);
		coder.accessToken = accessToken;
		coder.password = password;
		coder.balanceType = balanceType;
		return coder;
	}

	private PayPasswordCoder(Context context, String url, ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	@Override
	protected JSONObject buildBody(ProtocolContext pContext) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("AccessToken", accessToken);
		json.put("PayPassword", password);
		json.put("BalanceType", balanceType);
		return json;
	}

	@Override
	protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, Void> reason, JSONObject response) {
		// Returns true for every result code and response, whatever the reason holds.
		return true;
	}

	@Override
	protected String getUrl() {
		// Reads the pay URL on each call, so a value set after creation is used. If it is null or
		// empty, the base class URL is used.
		return !TextUtils.isEmpty(ProtocolConstants.payUrl) ? ProtocolConstants.payUrl : super.getUrl();
	}
}
