/*
 * Asks the server for the SMS number and content used to bind a phone quickly, sending only an
 * access token in the request, under act id 12 with AES encryption. tryRecover turns a zero error
 * code into a QuickBindPhoneNoSMS holding both values, or into a failure naming the first missing
 * field.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickBindSmsCoder extends ProtocolCoder<QuickBindPhoneNoSMS> {

	private static final short protocolId = 0x0c;

	private String accessToken;

	public static QuickBindSmsCoder create(Context context, String accessToken) {
		QuickBindSmsCoder coder = new QuickBindSmsCoder(context,
				ProtocolConstants.ACCOUNT_URL,
				ProtocolContext.create());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(protocolId);

		coder.accessToken = accessToken;
		return coder;
	}

	private QuickBindSmsCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
		super(context, baseUrl, protocolContext);
	}

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		JSONObject body = new JSONObject();
		body.put("AccessToken", accessToken);
		return body;
	}

	@Override
	protected boolean tryRecover(ProtocolContext protocolContext,
			int errorCode, MutablePair<String, QuickBindPhoneNoSMS> result,
			JSONObject responseJson) {
		super.tryRecover(protocolContext, errorCode, result, responseJson);

		// For non-zero codes the result stays as the base class left it, and true is returned.
		if (errorCode == 0) {
			String strSmsNum = JsonUtil.getString(responseJson, "SMSNumber");
			// A missing SMSNumber or SMSContent puts that field's message in result.first and
			// returns false, with no payload in result.second.
			if (TextUtils.isEmpty(strSmsNum)) {
				result.first = absentMessage("SMSNumber");
				return false;
			}
			String strSmsContent = JsonUtil.getString(responseJson, "SMSContent");
			if (TextUtils.isEmpty(strSmsContent)) {
				result.first = absentMessage("SMSContent");
				return false;
			}
			QuickBindPhoneNoSMS sms = new QuickBindPhoneNoSMS();
			sms.setSmsNumber(strSmsNum);
			sms.setSmsContent(strSmsContent);
			// "ok" in result.first marks success; the payload goes in result.second.
			result.first = "ok";
			result.second = sms;
		}
		return true;
	}

	@Override
	protected String getUrl() {
		// The constant is used unless it is empty, then the base URL.
		String url = ProtocolConstants.ACCOUNT_URL;
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return super.getUrl();
	}

}
