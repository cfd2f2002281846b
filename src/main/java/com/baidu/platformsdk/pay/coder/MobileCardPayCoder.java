/*
 * Pays an order with a mobile card. create copies the bank id from the channel's card info and
 * sets action 361, AES and analytics id 3; the card number and password arrive later through the
 * setters. buildBody adds BankId, CardNo and CardPwd to the base pay body. tryRecover accepts a
 * success reply only if it has a CashOrderSerial.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardChannelInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileCardPayCoder extends BasePayCoder<CardPayResult> {
	private String bankId;
	private String cardNo;
	private String cardPwd;
	/**
	 * 获取MobileCardPayCoder对象
	 * @param channel
	 * @param order
	 * @return
	 */
	public static MobileCardPayCoder create(Context context, PayChannel<MobileCardChannelInfo> channel, 
 PayOrder order) {
		MobileCardPayCoder coder = new MobileCardPayCoder(context, channel,order);
		coder.setActId((short) 361);
		coder.setEncryptType(ENCRYPT_AES);
		// The channel and its card info must be non-null at creation, because getBankId is read
		// here once.
		coder.bankId = channel.getCardInfo().getBankId();
		coder.setAnalyticsId(3);
		
		return coder;
	}
	
	private MobileCardPayCoder(Context context, PayChannel<?> channel, PayOrder order) {
		super(context, channel, order);
	}

	/**
	 * The setters must be called before the request body is built; otherwise CardNo and CardPwd
	 * are null and put drops them.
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
			String cashOrderSerial = JsonUtil.getString(response, "CashOrderSerial");
			
			// A success reply without a serial becomes a failure, and the result carries only that
			// serial.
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
