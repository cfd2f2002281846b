/*
 * Pays an order with a game card. create copies the bank id from the channel's card info and sets
 * action 362, AES and analytics id 2; the card number and password arrive later through the
 * setters. buildBody sends BankId, CardNo and CardPwd on top of the base pay body. tryRecover
 * requires a CashOrderSerial in a success reply.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardChannelInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCardPayCoder extends BasePayCoder<CardPayResult> {
	private String bankId;
	private String cardNo;
	private String cardPwd;

	/**
	 * 获取GameCardPayCoder对象
	 * @param channel
	 * @param order
	 * @return
	 */
	public static GameCardPayCoder create(Context context, PayChannel<GameCardChannelInfo> channel, PayOrder order) {
		GameCardPayCoder coder = new GameCardPayCoder(context, channel, order);
		coder.setActId((short) 362);
		coder.setEncryptType(ENCRYPT_AES);
		// The bank id is read once here, at creation, and the channel and its card info must be
		// non-null at that point.
		coder.bankId = channel.getCardInfo().getBankId();
		coder.setAnalyticsId(2);

		return coder;
	}

	private GameCardPayCoder(Context context, PayChannel<?> channel, PayOrder order) {
		super(context, channel, order);
	}

	/**
	 * setCardNo and setCardPwd must run before the body is built. Otherwise both fields are null,
	 * and org.json's put leaves those keys out.
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext pContext) throws JSONException {
		JSONObject json = super.buildBody(pContext);
		json.put("BankId", bankId);
		json.put("CardNo", cardNo);
		json.put("CardPwd", cardPwd);

		return json;
	}

	@Override
	protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, CardPayResult> reason, JSONObject response) {
		if (result == 0) {
			// Only the serial is checked; a nonzero result returns true and sets no result.
			String cashOrderSerial = JsonUtil.getString(response, "CashOrderSerial");

			if (TextUtils.isEmpty(cashOrderSerial)) {
				reason.first = absentMessage("CashOrderSerial");
				return false;
			}

			CardPayResult result1 = new CardPayResult();
			result1.setCashOrderSerial(cashOrderSerial);
			reason.second = result1;
		}

		return true;
	}
}
