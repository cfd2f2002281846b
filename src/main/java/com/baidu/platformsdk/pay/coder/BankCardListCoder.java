/*
 * Fetches the bank cards a user has on file for a pay channel and parses them into BankCard
 * objects. Both factories set AES encryption and copy the channel's pay id and the access token;
 * they differ only in the action id, 357 or 378. buildBody sends AccessToken and PayID, and
 * tryRecover checks every card in the reply before handing the list back through reason.second.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListCoder extends ProtocolCoder<List<BankCard>> {
	private String accessToken;
	private String payId;

	/**
	 * 创建BankCardListCoder对象
	 * @param channel
	 * @param accessToken
	 * @return
	 */
	public static BankCardListCoder create(Context context, PayChannel<?> channel, String accessToken) {
		BankCardListCoder coder = new BankCardListCoder(context);
		coder.setActId((short) 357);
		coder.setEncryptType(ENCRYPT_AES);
		// The channel must be non-null, because getPayId is called on it here.
		coder.payId = channel.getPayId();
		coder.accessToken = accessToken;

		return coder;
	}

	/**
	 * 获取BankCardListCoder对象
	 * @param channel 支付渠道信息
	 * @param accessToken 用户身份标识
	 * @return BankCardListCoder的新实例
	 */
	public static BankCardListCoder createFromChannel(Context context, PayChannel<?> channel, String accessToken) {
		BankCardListCoder coder = new BankCardListCoder(context);
		coder.setActId((short) 378);
		coder.setEncryptType(ENCRYPT_AES);
		coder.payId = channel.getPayId();
		coder.accessToken = accessToken;

		return coder;
	}

	private BankCardListCoder(Context context) {
		super(context, ProtocolConstants.PAY_URL, ProtocolContext.create());
	}
	
	@Override
	protected String getUrl() {
		String url = ProtocolConstants.PAY_URL;

		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		else {
			return super.getUrl();
		}
	}

	@Override
	protected JSONObject buildBody(ProtocolContext pContext) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("AccessToken", accessToken);
		json.put("PayID", payId);

		return json;
	}

	@Override
	protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, List<BankCard>> reason, JSONObject response) {
		// A nonzero result skips parsing and still returns true.
		if (result == 0) {
			List<BankCard> cards = new ArrayList<BankCard>();
			// A missing CardList gives an empty, non-null list rather than a failure.
			JSONArray cardList = response.optJSONArray("CardList");

			if (cardList != null) {
				// Either every card is accepted or none is. The first card lacking BindId,
				// CardLast or CardName fails the whole reply with that field's absent message, so
				// if the second of three cards has no CardLast, no cards are returned.
				for (int index = 0; index < cardList.length(); index++) {
					String message;

					try {
						JSONObject cardItem = cardList.getJSONObject(index);
						String bindId = cardItem.optString("BindId");

						if (TextUtils.isEmpty(bindId)) {
							message = absentMessage("BindId");
							reason.first = message;
							return false;
						}

						String cardLast = cardItem
								.optString("CardLast");

						if (TextUtils.isEmpty(cardLast)) {
							message = absentMessage("CardLast");
							reason.first = message;
							return false;
						}

						String cardName = cardItem
								.optString("CardName");

						if (TextUtils.isEmpty(cardName)) {
							message = absentMessage("CardName");
							reason.first = message;
							return false;
						}

						BankCard card = new BankCard();
						card.setBindId(bindId);
						card.setCardLast(cardLast);
						card.setCardName(cardName);
						cards.add(card);
					} catch (JSONException e) {
						message = formatMessage("CardList");
						reason.first = message;
						return false;
					}
				}
			}

			reason.second = cards;
		}

		return true;
	}

}
