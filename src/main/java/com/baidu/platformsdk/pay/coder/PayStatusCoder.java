/*
 * Queries payment status under protocol 388 using the common body. It builds a PayStatusResult
 * holding the status, the jump info and a nested PayParameterResult with the cash order serial and
 * parameter. Only Status is required, and no analytics id is set, so success posts no event.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONObject;

public class PayStatusCoder extends BasePayCoder<PayStatusResult> {

    private static final short protocolId = 388;

    protected PayStatusCoder(Context context, PayChannel<?> channel, PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    public static PayStatusCoder create(Context context, PayChannel<?> payChannel, PayOrder orderInfo) {
        PayStatusCoder coder = new PayStatusCoder(context, payChannel, orderInfo);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActId(protocolId);
        return coder;
    }

    @Override
    protected boolean tryRecover(ProtocolContext context, int resultCode, MutablePair<String, PayStatusResult> pair, JSONObject res) {
        Number status;
        String cashOrderSerial;
        String parameter;
        String jumpInfo;

        if (resultCode == 0) {
            status = JsonUtil.getNumber(res, "Status");
            if (status == null) {
                pair.first = formatMessage("Status");
                return false;
            }

            cashOrderSerial = JsonUtil.getString(res, "CashOrderSerial");
            parameter = JsonUtil.getString(res, "Parameter");
            jumpInfo = JsonUtil.getString(res, "JumpInfo");

            PayParameterResult payParameterResult = new PayParameterResult();
            payParameterResult.setCashOrderSerial(cashOrderSerial);
            payParameterResult.setParameter(parameter);

            PayStatusResult payStatusResult = new PayStatusResult();
            payStatusResult.setStatus(status.intValue());
            payStatusResult.setJumpInfo(jumpInfo);
            payStatusResult.setPayParameterResult(payParameterResult);

            pair.second = payStatusResult;
        }
        return true;
    }
}
