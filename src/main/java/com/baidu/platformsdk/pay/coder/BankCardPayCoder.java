/*
 * Submits a bank card payment for an order on a channel and parses the reply into a
 * BankCardPayResult. createWithCard (action 358, analytics id 8) carries the card number, expiry,
 * CVV2 and phone; createWithIdentity (action 379) carries the card number, phone, ID card and real
 * name. buildBody adds whichever of these fields are set to the base pay body. For a successful
 * reply, tryRecover requires SmsConfirm, CashOrderSerial and BankOrderSerial.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardPayCoder extends BasePayCoder<BankCardPayResult> {
	private String cardNo;
	private String validThru;
	private String cvv2;
	private String mobilePhone;
	private String idCard;
	private String realName;

	/**
	 * 获取BankCardPayCoder对象，用于支付申请
	 * @param cardNo
	 * @param validThru
	 * @param cvv2
	 * @param mobilePhone
	 * @param channel
	 * @param order
	 * @return
	 */
	public static BankCardPayCoder createWithCard(Context context,
												  String cardNo, 
												  String validThru, 
												  String cvv2, 
												  String mobilePhone, 
												  PayChannel<?> channel, 
 PayOrder order) {

		BankCardPayCoder coder = new BankCardPayCoder(context,
				channel, order);
		coder.setActId((short) 358);
		coder.setEncryptType(ENCRYPT_AES);
		coder.cardNo = cardNo;
		coder.validThru = validThru;
		coder.cvv2 = cvv2;
		coder.mobilePhone = mobilePhone;
		coder.setAnalyticsId(8);

		return coder;
	}

	/**
	 * 获取BankCardPayCoder对象，用于提交身份信息
	 * @param cardNo
	 * @param mobile
	 * @param idCard
	 * @param realName
	 * @param channel
	 * @param order
	 * @return
	 */
	public static BankCardPayCoder createWithIdentity(Context context,
													  String cardNo,
													  String mobile,
													  String idCard,
													  String realName,
													  PayChannel<?> channel,
	 PayOrder order) {
		BankCardPayCoder coder = new BankCardPayCoder(context, channel, order);
		coder.setActId((short) 379);
		coder.setEncryptType(ENCRYPT_AES);
		coder.cardNo = cardNo;
		coder.mobilePhone = mobile;
		coder.idCard = idCard;
		coder.realName = realName;

		return coder;
	}

	private BankCardPayCoder(Context context, PayChannel<?> channel, PayOrder order) {
		super(context, channel, order);
	}

	@Override
	protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, BankCardPayResult> reason, JSONObject response) {
		// Fields are checked in order, and the first missing or malformed one sets reason.first
		// and returns false. A nonzero result returns true without parsing.
		if (result == 0) {
			String message;

			BankCardPayResult result1 = new BankCardPayResult();
			String resultValue = response.optString("SmsConfirm");

			if (TextUtils.isEmpty(resultValue)) {
				message = absentMessage("SmsConfirm");
				reason.first = message;
				 return false;
			}

			try {
				// Any non-zero integer means SMS confirmation is required: "1" or "2" gives true
				// and "0" gives false. Text such as "yes" fails with a format message.
				result1.setSmsConfirm(Integer.parseInt(resultValue) != 0);
			} catch (Exception e) {
				message = formatMessage("SmsConfirm");
				reason.first = message;
				return false;
			}

			resultValue = response.optString("CashOrderSerial");

			if (TextUtils.isEmpty(resultValue)) {
				message = absentMessage("CashOrderSerial");
				reason.first = message;
				return false;
			}

			result1.setCashOrderSerial(resultValue);
			resultValue = response.optString("BankOrderSerial");

			if (TextUtils.isEmpty(resultValue)) {
				message = absentMessage("BankOrderSerial");
				reason.first = message;
				return false;
			}

			result1.setBankOrderSerial(resultValue);

			reason.second = result1;
		}

		return true;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext pContext) throws JSONException {
		// The card fields are added on top of the body built by the base pay coder.
		JSONObject json = super.buildBody(pContext);
		json.put("CardNo", cardNo);

		// ValidThru, Cvv2, IdCard and RealName are sent only when non-empty. A body from
		// createWithCard therefore has no identity keys, and one from createWithIdentity has no
		// expiry or CVV2 keys.
		if (!TextUtils.isEmpty(validThru)) {
			json.put("ValidThru", validThru);
		}

		if (!TextUtils.isEmpty(cvv2)) {
			json.put("Cvv2", cvv2);
		}

		// CardNo and MobilePhone are always put; with org.json, putting a null value drops the key
		// instead of sending it.
		json.put("MobilePhone", mobilePhone);

		if (!TextUtils.isEmpty(idCard)) {
			json.put("IdCard", idCard);
		}

		if (!TextUtils.isEmpty(realName)) {
			json.put("RealName", realName);
		}

		return json;
	}

}
