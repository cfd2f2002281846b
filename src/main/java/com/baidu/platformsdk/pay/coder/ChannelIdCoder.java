/*
 * Asks the pay endpoint for the payment channel, sending the account preference type, and passes
 * the whole reply JSON through as the result once PaymentChannel is present. getUrl prefers the
 * configured pay URL and falls back to the base coder's URL.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelIdCoder extends ProtocolCoder<JSONObject> {
	private static final short PROTOCOL_TYPE = 0x12c;

	private ChannelIdCoder(Context context, String url, ProtocolContext mProtocolContext) {
		super(context, url, mProtocolContext);
	}

	public static ChannelIdCoder getChannelId(Context context) {
		ChannelIdCoder coder = new ChannelIdCoder(context, ProtocolConstants.payUrl, ProtocolContext.getInstance());
		// A global flag picks act id 400 instead of 0x12c (300).
		coder.setActId(ProtocolConstants.useAlternateChannelAct ? (short) 400 : PROTOCOL_TYPE);
		coder.setEncryptType(ENCRYPT_AES);
		return coder;
	}

	@Override
	protected boolean tryRecover(ProtocolContext mProtocolContext, int resultCode, MutablePair<String, JSONObject> result, JSONObject json) {
		if (resultCode == 0) {
			String paymentPreference = JsonUtil.getString(json, "PaymentChannel");
			if (TextUtils.isEmpty(paymentPreference)) {
				result.first = absentMessage("PaymentChannel");
				return false;
			}
			// Only the presence of PaymentChannel is checked; callers read every field from the
			// raw object themselves.
			result.second = json;
		}
		return true;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext mProtocolContext) throws JSONException {
		JSONObject json = new JSONObject();
		// The preference type is sent as a string, not a JSON number.
		json.put("AccountPreferType", String.valueOf(mProtocolContext.getAccountPreferType(getContext())));
		return json;
	}
	
	@Override
	protected String getUrl() {
		if(!TextUtils.isEmpty(ProtocolConstants.payUrl)){
			return ProtocolConstants.payUrl;
		}
		return super.getUrl();
	}

}
