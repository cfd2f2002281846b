/*
 * Requests a payment serial under protocol 351 with the common body from BasePayCoder, unchanged.
 * It parses the reply into the same PayParameterResult type as PayParameterCoder. A successful
 * reply must include both CashOrderSerial and Parameter.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONObject;

public class PaySerialCoder extends BasePayCoder<PayParameterResult> {

    private PaySerialCoder(Context context, PayChannel<?> channel, PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    public static PaySerialCoder create(Context context, PayChannel<?> payChannel, PayOrder orderInfo) {
        PaySerialCoder coder = new PaySerialCoder(context, payChannel, orderInfo);
        coder.setActId((short) 351);
        coder.setEncryptType(ENCRYPT_AES);
        // Non-zero, so a zero result code posts this analytics event on the main thread.
        coder.setAnalyticsId(9);
        return coder;
    }

    @Override
    protected boolean tryRecover(ProtocolContext context, int resultCode, MutablePair<String, PayParameterResult> pair, JSONObject res) {
        String cashOrderSerial;
        String parameter;

        if (resultCode == 0) {
            cashOrderSerial = JsonUtil.getString(res, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                pair.first = absentMessage("CashOrderSerial");
                return false;
            }
            parameter = JsonUtil.getString(res, "Parameter");
            if (TextUtils.isEmpty(parameter)) {
                pair.first = absentMessage("Parameter");
                return false;
            }

            PayParameterResult result = new PayParameterResult();
            result.setCashOrderSerial(cashOrderSerial);
            result.setParameter(parameter);

            pair.second = result;
        }

        return true;
    }
}
