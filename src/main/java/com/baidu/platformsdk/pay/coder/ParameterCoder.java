/*
 * Requests payment parameters for an order on a channel. create sets action 367, AES and analytics
 * id 5, and the request body is the base pay body unchanged. tryRecover requires CashOrderSerial
 * and Parameter before returning both in a PayParameterResult.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONObject;

public class ParameterCoder extends BasePayCoder<PayParameterResult> {

	/**
	 * 创建ParameterCoder对象
	 * @param channel
	 * @param order
	 * @return
	 */
	public static ParameterCoder create(Context context, PayChannel<?> channel, 
 PayOrder order) {
		ParameterCoder coder = new ParameterCoder(context, channel, order);
		coder.setActId((short) 367);
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAnalyticsId(5);

		return coder;
	}
	
	private ParameterCoder(Context context, PayChannel<?> channel, PayOrder order) {
		super(context, channel, order);
	}

	@Override
	protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, PayParameterResult> reason, JSONObject response) {
		if (result == 0) {
			String cashOrderSerial = JsonUtil.getString(response, "CashOrderSerial");

			// The serial is checked before Parameter, so if both are absent, CashOrderSerial is
			// the one reported.
			if (TextUtils.isEmpty(cashOrderSerial)) {
				reason.first = absentMessage("CashOrderSerial");
				return false;
			}

			String parameter = JsonUtil.getString(response, "Parameter");

			if (TextUtils.isEmpty(parameter)) {
				reason.first = absentMessage("Parameter");
				return false;
			}

			// The result is built only once both strings are present; a nonzero result skips all
			// of this and returns true.
			PayParameterResult result1 = new PayParameterResult();
			result1.setCashOrderSerial(cashOrderSerial);
			result1.setParameter(parameter);
			reason.second = result1;
		}

		return true;
	}
}
