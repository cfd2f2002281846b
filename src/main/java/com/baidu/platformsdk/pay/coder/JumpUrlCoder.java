/*
 * Requests a redirect URL for paying an order on a channel. create sets action 355, AES and
 * analytics id 6, and the request body is the base pay body unchanged. tryRecover requires both
 * CashOrderSerial and JumpURL before returning a CashOrderResult that holds them.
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

public class JumpUrlCoder extends BasePayCoder<CashOrderResult> {

	/**
	 * 创建JumpUrlCoder对象
	 * @param channel
	 * @param order
	 * @return
	 */
	public static JumpUrlCoder create(Context context, PayChannel<?> channel, PayOrder order) {
		JumpUrlCoder coder = new JumpUrlCoder(context, channel, order);
		coder.setActId((short) 355);
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAnalyticsId(6);

		return coder;
	}
	
	private JumpUrlCoder(Context context, PayChannel<?> channel, PayOrder order) {
		super(context, channel, order);
	}

	@Override
	protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, CashOrderResult> reason, JSONObject response) {
		if (result == 0) {
			String cashOrderSerial = JsonUtil.getString(response, "CashOrderSerial");

			// The serial is checked first, so a reply lacking both fields reports CashOrderSerial
			// as absent.
			if (TextUtils.isEmpty(cashOrderSerial)) {
				reason.first = absentMessage("CashOrderSerial");
				return false;
			}

			String jumpUrl = JsonUtil.getString(response, "JumpURL");

			if (TextUtils.isEmpty(jumpUrl)) {
				reason.first = absentMessage("JumpURL");
				return false;
			}

			// Both values are set only after both checks pass; a nonzero result skips this and
			// returns true.
			CashOrderResult result1 = new CashOrderResult();
			result1.setCashOrderSerial(cashOrderSerial);
			result1.setJumpUrl(jumpUrl);
			reason.second = result1;
		}

		return true;
	}
}
