/*
 * Queries the status of a payment order using one of two kinds of serial. ofCashOrder (action 304)
 * keys the request on CashOrderSerial and ofCooperatorOrder (action 305) on CooperatorOrderSerial;
 * both set AES and the access token. buildBody sends that single serial key plus AccessToken.
 * tryRecover checks the reply field by field into an OrderQueryResult and fails on the first
 * required field that is missing or malformed.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSerialQuery extends ProtocolCoder<OrderQueryResult> {

	private String accessToken;
	/**
	 * The factory sets this key name, so each instance sends exactly one of the two serial fields.
	 */
	private String serialKey;
	private String serialValue;

	/**
	 * 获取{@link OrderSerialQuery}对象
	 * @param accessToken
	 * @param orderSerial
	 * @return
	 */
	public static OrderSerialQuery ofCashOrder(Context context, String accessToken, String orderSerial) {
		OrderSerialQuery coder = new OrderSerialQuery(context, ProtocolConstants.PAY_URL,
				ProtocolContext.create());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId((short) 304);
		coder.serialKey = "CashOrderSerial";
		coder.serialValue = orderSerial;
		coder.accessToken = accessToken;

		return coder;
	}

	/**
	 * 获取{@link OrderSerialQuery}对象
	 * @param accessToken
	 * @param cooperatorOrderSerial
	 * @return
	 */
	public static OrderSerialQuery ofCooperatorOrder(Context context, String accessToken, String cooperatorOrderSerial) {
		OrderSerialQuery coder = new OrderSerialQuery(context, ProtocolConstants.PAY_URL,
				ProtocolContext.create());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId((short) 305);
		coder.serialKey = "CooperatorOrderSerial";
		coder.serialValue = cooperatorOrderSerial;
		coder.accessToken = accessToken;

		return coder;
	}

	private OrderSerialQuery(Context context, String url, ProtocolContext protoContext) {
		super(context, url, protoContext);
	}
	
	@Override
	protected String getUrl() {
		String url = ProtocolConstants.PAY_URL;

		// Same fallback as the other coders: the pay URL constant unless it is empty, then the
		// base URL.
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
		json.put(serialKey, serialValue);
		json.put("AccessToken", accessToken);

		return json;
	}

	@Override
	protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, OrderQueryResult> reason, JSONObject response) {
		if (result == 0) {
			// CashOrderSerial，CooperatorOrderSerial，OrderMoney必选不为空
			// OrderStatus必选，格式通过
			// StatusMsg必选，不为空
			// ActivityInfo可选
			OrderQueryResult queryResult = new OrderQueryResult();
			// Both serials are required in the reply, whichever one the query was keyed on.
			String cashOrderSerial = JsonUtil.getString(response, "CashOrderSerial");

			if (TextUtils.isEmpty(cashOrderSerial)) {
				reason.first = absentMessage("CashOrderSerial");
				return false;
			}
			else {
				queryResult.setCashOrderSerial(cashOrderSerial);
			}

			String cooperatorOrderSerial = JsonUtil.getString(response, "CooperatorOrderSerial");

			if (TextUtils.isEmpty(cooperatorOrderSerial)) {
				reason.first = absentMessage("CooperatorOrderSerial");
				return false;
			}
			else {
				queryResult.setCooperatorOrderSerial(cooperatorOrderSerial);
			}

			String orderMoney = JsonUtil.getString(response, "OrderMoney");
			long moneyCent;

			if (TextUtils.isEmpty(orderMoney)) {
				reason.first = absentMessage("OrderMoney");
				return false;
			}

			try {
				// Trimming lets padded values such as " 12.50 " parse, and a non-numeric value
				// becomes a format error.
				orderMoney = orderMoney.trim();
				// Money arrives as yuan text and is stored in cents, so "12.50" becomes 1250.
				moneyCent = PayAmountUtils.yuanToCents(Double.parseDouble(orderMoney));
				queryResult.setMoneyCent(moneyCent);
			} catch (Exception e) {
				reason.first = formatMessage("OrderMoney");
				return false;
			}

			String orderStatus = JsonUtil.getString(response, "OrderStatus");

			if (TextUtils.isEmpty(orderStatus)) {
				reason.first = absentMessage("OrderStatus");
				return false;
			}

			try {
				int status = Integer.parseInt(orderStatus.trim());

				// Only 0, 1 and 2 are accepted. " 2 " is trimmed and kept, while "3" or "-1"
				// parses but still fails as a format error.
				switch (status) {
				case 0:
				case 1:
				case 2:
					queryResult.setOrderStatus(status);
					break;
				default:
					reason.first = formatMessage("OrderStatus");
					return false;
				}
			} catch (Exception e) {
				reason.first = formatMessage("OrderStatus");
				return false;
			}

			String message = JsonUtil.getString(response, "StatusMsg");

			if (TextUtils.isEmpty(message)) {
				reason.first = absentMessage("StatusMsg");
				return false;
			}
			else {
				queryResult.setStatusMsg(message);
			}

			// ActivityInfo is read as a string and stored only when non-empty, so its absence
			// never fails the query.
			String activityInfo = JsonUtil.getString(response, "ActivityInfo");

			if (!TextUtils.isEmpty(activityInfo)) {
				queryResult.setActivityInfo(activityInfo);
			}

			reason.second = queryResult;
		}

		// A nonzero result reaches this line with reason unchanged.
		return true;
	}

}
