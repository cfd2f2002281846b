/*
 * Builds the follow-up requests of a bank card pay: resend the SMS code, confirm the pay with that
 * code, or unbind a card. Each static factory goes through create, which sets the act id and AES
 * encryption and copies both order serials from an earlier BankCardPayResult when one is given.
 * buildBody adds four optional fields to the base body, and the reply carries no data.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The steps of a bank card pay after the first request: send the SMS code again (381), confirm
 * the pay with it (382, a wrong code answers 360101), unbind a card (383). The answer carries
 * nothing beyond its result code.
 */
public class BankCardSmsCoder extends BasePayCoder<Void> {

	/**
	 * A field left null is not sent, because putOpt skips null values. So unbind sends only
	 * BindId, and sendCode sends the two serials without VerifyCode.
	 */
	private String cashOrderSerial;
	private String bankOrderSerial;
	private String verifyCode;
	private String bindId;

	public static BankCardSmsCoder sendCode(Context context, PayChannel<?> channel, PayOrder order,
			BankCardPayResult result) {
		BankCardSmsCoder coder = create(context, (short) 381, channel, order, result);
		return coder;
	}

	public static BankCardSmsCoder confirmCode(Context context, PayChannel<?> channel, PayOrder order,
			BankCardPayResult result, String verifyCode) {
		BankCardSmsCoder coder = create(context, (short) 382, channel, order, result);
		coder.verifyCode = verifyCode;
		return coder;
	}

	public static BankCardSmsCoder unbind(Context context, PayChannel<?> channel, BankCard card) {
		// Unbind has no order or pay result, so both are passed as null. card must be non-null,
		// since getBindId is called on it.
		BankCardSmsCoder coder = create(context, (short) 383, channel, null, null);
		coder.bindId = card.getBindId();
		return coder;
	}

	private static BankCardSmsCoder create(Context context, short actId, PayChannel<?> channel, PayOrder order,
			BankCardPayResult result) {
		BankCardSmsCoder coder = new BankCardSmsCoder(context, channel, order);
		coder.setActId(actId);
		coder.setEncryptType(ENCRYPT_AES);
		if (result != null) {
			coder.cashOrderSerial = result.getTradeNo();
			coder.bankOrderSerial = result.getBankOrderSerial();
		}
		return coder;
	}

	private BankCardSmsCoder(Context context, PayChannel<?> channel, PayOrder order) {
		super(context, channel, order);
	}

	@Override
	protected JSONObject buildBody(ProtocolContext pContext) throws JSONException {
		JSONObject json = super.buildBody(pContext);
		json.putOpt("CashOrderSerial", cashOrderSerial);
		json.putOpt("BankOrderSerial", bankOrderSerial);
		json.putOpt("VerifyCode", verifyCode);
		json.putOpt("BindId", bindId);
		return json;
	}

	@Override
	protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, Void> reason, JSONObject response) {
		// Returns true for any result code and leaves the Void result unset.
		return true;
	}
}
