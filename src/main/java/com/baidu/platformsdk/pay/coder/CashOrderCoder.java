/*
 * Creates a cash order for a PayOrder with no pay channel and returns its CashOrderSerial. create
 * sets action 369, AES and analytics id 0. buildBody adds two fixed fields to the base pay body,
 * and tryRecover accepts a success reply only when it carries a serial.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOrderCoder extends BasePayCoder<CashOrderResult> {

	/**
	 * 创建CashOrderCoder对象
	 * @param order 当前订单信息
	 * @return CashOrderCoder的新实例
	 */
	public static CashOrderCoder create(Context context, PayOrder order) {
		// The channel passed to the base coder is null here, so this coder works from the order
		// alone.
		CashOrderCoder coder = new CashOrderCoder(context, null, order);
		coder.setActId((short) 369);
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAnalyticsId(0);

		return coder;
	}
	
	private CashOrderCoder(Context context, PayChannel<?> channel, PayOrder order) {
		super(context, channel, order);
	}

	@Override
	protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, CashOrderResult> reason, JSONObject response) {
		if (result == 0) {
			String cashOrderSerial = JsonUtil.getString(response, "CashOrderSerial");

			// A success reply without a serial is turned into a failure with an absent message.
			if (TextUtils.isEmpty(cashOrderSerial)) {
				reason.first = absentMessage("CashOrderSerial");
				return false;
			}

			CashOrderResult result1 = new CashOrderResult();
			result1.setCashOrderSerial(cashOrderSerial);
			reason.second = result1;
		}

		return true;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext pContext) throws JSONException {
		JSONObject json = super.buildBody(pContext);
		// MergePayment is always sent empty and CpRate always as "0"; no caller input reaches
		// either field.
		json.put("MergePayment", "");
		json.put("CpRate", "0");
		return json;
	}
}
