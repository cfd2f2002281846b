/*
 * Pays an order with a card the user has already bound, identified only by its bind id, and parses
 * the reply into a BankCardPayResult. createConfirm (action 359, analytics id 8) and createPay
 * (action 380) build otherwise identical coders that hold the chosen BankCard. buildBody adds
 * BindId to the base pay body, and tryRecover checks the same three reply fields, in the same
 * order, as BankCardPayCoder.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardPayCoder extends BasePayCoder<BankCardPayResult> {

    /**
     * 获取BindCardPayCoder对象
     *
     * @param bankCard
     * @param channel
     * @param order
     * @return
     */
    public static BindCardPayCoder createConfirm(Context context, BankCard bankCard, PayChannel<?> channel,
                                                 PayOrder order) {
        BindCardPayCoder coder = new BindCardPayCoder(context, channel, order);
        coder.setActId((short) 359);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setBankCard(bankCard);
        coder.setAnalyticsId(8);

        return coder;
    }

    /**
     * 获取BindCardPayCoder对象
     *
     * @param bankCard
     * @param channel
     * @param order
     * @return
     */
    public static BindCardPayCoder createPay(Context context, BankCard bankCard, PayChannel<?> channel, PayOrder order) {
        BindCardPayCoder coder = new BindCardPayCoder(context, channel, order);
        coder.setActId((short) 380);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setBankCard(bankCard);

        return coder;
    }

    /**
     * Only the factories call this, so the card is fixed before any body is built.
     */
    private void setBankCard(BankCard bankCard) {
        this.bankCard = bankCard;
    }

    /**
     * This is null if a factory was given a null card.
     */
    private BankCard bankCard;

    private BindCardPayCoder(Context context, PayChannel<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    @Override
    protected JSONObject buildBody(ProtocolContext pContext) throws JSONException {
        JSONObject json = super.buildBody(pContext);

        // A null card does not stop the request: the error is logged and the body goes out without
        // BindId.
        if (bankCard == null) {
            LogUtils.logError(BindCardPayCoder.class.getSimpleName(), "bank card null");
        } else {
            json.put("BindId", bankCard.getBindId());
        }

        return json;
    }

    @Override
    protected boolean tryRecover(ProtocolContext pContext, int result, MutablePair<String, BankCardPayResult> reason,
                                 JSONObject response) {
        // Only a zero result is parsed. Each required field that is missing or malformed sets
        // reason.first and returns false at once.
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
                // SmsConfirm must be an integer; a non-zero value such as 1 means SMS confirmation
                // is required, and 0 means it is not.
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

            // CashOrderSerial is stored before BankOrderSerial is checked. If that later check
            // fails, the partly filled result is dropped, because reason.second is set only at the
            // end.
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
}
