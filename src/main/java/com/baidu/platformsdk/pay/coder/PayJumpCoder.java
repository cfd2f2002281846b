/*
 * Sends the common payment body plus the host app's package name under protocol 387, and reads
 * back a status, a cash order serial and jump info. Only Status is required in a successful reply;
 * the other two fields are passed through unchecked.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayJumpCoder extends BasePayCoder<PayJumpResult> {

    private static final short protocolId = 387;

    protected PayJumpCoder(Context context, PayChannel<?> channel, PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    /**
     * No analytics id is set, so a successful reply posts no event.
     */
    public static PayJumpCoder create(Context context, PayChannel<?> payChannel, PayOrder orderInfo) {
        PayJumpCoder coder = new PayJumpCoder(context, payChannel, orderInfo);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActId(protocolId);
        return coder;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject jsonObject = super.buildBody(context);
        // Adds the package name of the app running this code to the shared body.
        jsonObject.put("SdkPackageName", getContext().getPackageName());
        return jsonObject;
    }

    @Override
    protected boolean tryRecover(ProtocolContext context, int resultCode, MutablePair<String, PayJumpResult> pair, JSONObject res) {
        Number status;
        String cashOrderSerial;
        String jumpInfo;

        if (resultCode == 0) {
            status = JsonUtil.getNumber(res, "Status");
            if (status == null) {
                pair.first = formatMessage("Status");
                return false;
            }

            cashOrderSerial = JsonUtil.getString(res, "CashOrderSerial");
            jumpInfo = JsonUtil.getString(res, "JumpInfo");

            PayJumpResult payStatusResult = new PayJumpResult();
            payStatusResult.setStatus(status.intValue());
            payStatusResult.setCashOrderSerial(cashOrderSerial);
            payStatusResult.setJumpInfo(jumpInfo);

            pair.second = payStatusResult;
        }
        return true;
    }
}
