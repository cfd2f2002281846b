/*
 * Requests the payment parameter for an order and returns it together with the cash order serial.
 * The protocol id depends on ProtocolConstants.isCloudGame: 403 when it is set, 352 otherwise. In
 * the cloud-game case, buildBody also adds CloudGameConfig.ip under IP. A successful reply must
 * carry both CashOrderSerial and Parameter.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.cloudGame.CloudGameConfig;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParameterCoder extends BasePayCoder<PayParameterResult> {

    private PayParameterCoder(Context context, PayChannel<?> channel, PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    public static PayParameterCoder create(Context context, PayChannel<?> payChannel, PayOrder orderInfo) {
        PayParameterCoder coder = new PayParameterCoder(context, payChannel, orderInfo);
        // The flag is read here at creation and again in buildBody, so the protocol id and the IP
        // key agree only if the flag does not change in between.
        if (ProtocolConstants.isCloudGame) {
            coder.setActId((short) 403);
        } else {
            coder.setActId((short) 352);
        }
        coder.setEncryptType(ENCRYPT_AES);
        // A non-zero analytics id makes logResult post an event after a zero result code.
        coder.setAnalyticsId(4);
        return coder;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject jsonObject = super.buildBody(context);
        if (ProtocolConstants.isCloudGame) {
            jsonObject.put("IP", CloudGameConfig.ip);
        }
        return jsonObject;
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
