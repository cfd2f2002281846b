/*
 * Asks the server to create a cash order for a pay channel and an order, and returns its serial
 * number and the URL to jump to. The factory sets act id 354, AES encryption and analytics id 7
 * before the base pay coder sends the request.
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

/**
 * 向服务器请求支付订单
 */
public class PayOrderCoder extends BasePayCoder<CashOrderResult> {

    private PayOrderCoder(Context context, PayChannel<?> payChannel, PayOrder payOrder) {
        super(context, payChannel, payOrder);
    }

    public static PayOrderCoder create(Context context, PayChannel<?> payChannel, PayOrder payOrder) {
        PayOrderCoder coder = new PayOrderCoder(context, payChannel, payOrder);
        coder.setActId((short) 354);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAnalyticsId(7);
        return coder;
    }

    @Override
    protected boolean tryRecover(ProtocolContext mProtocolContext, int resultCode,
                                 MutablePair<String, CashOrderResult> result, JSONObject json) {
        // Both CashOrderSerial and JumpURL must be non-empty, and result.second is set only when
        // both are present.
        if (resultCode == 0) {
            String cashOrderSerial = JsonUtil.getString(json, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                result.first = absentMessage("CashOrderSerial");
                return false;
            }

            String jumpUrl = JsonUtil.getString(json, "JumpURL");
            if (TextUtils.isEmpty(jumpUrl)) {
                result.first = absentMessage("JumpURL");
                return false;
            }

            CashOrderResult cashOrderResult = new CashOrderResult();
            cashOrderResult.setCashOrderSerial(cashOrderSerial);
            cashOrderResult.setJumpUrl(jumpUrl);

            result.second = cashOrderResult;
        }

        return true;
    }

}
