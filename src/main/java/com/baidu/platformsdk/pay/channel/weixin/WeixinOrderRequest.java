/*
 * Builds the WeChat payment order request. create sets the action id, which depends on the
 * cloud-game flag, along with AES encryption and the analytics id. It also stores the three WeChat
 * version strings that buildBody adds to the inherited request body. tryRecover turns the response
 * data into a WeixinOrderResult and stores it in profile.second.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.content.Context;

import com.baidu.platformsdk.account.cloudGame.CloudGameConfig;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.BasePayCoder;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinOrderRequest extends BasePayCoder<WeixinOrderResult> {

    private String sdkVersion;
    private String pluginVersion;
    private String wxVersion;

    /**
     * Private so that instances come only from create, which fills in the version fields that
     * buildBody reads.
     */
    private WeixinOrderRequest(Context context, PayChannel<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    public static WeixinOrderRequest create(Context context, PayChannel<?> channel, PayOrder payOrder,
                                            String sdkVersion, String pluginVersion, String wxVersion) {
        WeixinOrderRequest request = new WeixinOrderRequest(context, channel, payOrder);
        // The global cloudGame flag is read when the request is created, not when it is sent.
        request.setActId(ProtocolConstants.cloudGame ? (short) 402 : (short) 386);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsId(0);

        request.sdkVersion = sdkVersion;
        request.pluginVersion = pluginVersion;
        request.wxVersion = wxVersion;

        return request;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject body = super.buildBody(context);
        body.put("WeiXinPlugInSDKVersion", sdkVersion);
        body.put("WeiXinPlugInVersion", pluginVersion);
        body.put("WeiXinVersion", wxVersion);

        // Only cloud-game requests add the IP from CloudGameConfig to the body.
        if (ProtocolConstants.cloudGame) {
            body.put("IP", CloudGameConfig.ip);
        }

        return body;
    }

    /**
     * Reads the order fields from data without looking at resultCode and always returns true, so a
     * result is built for any code this method receives.
     */
    @Override
    protected boolean tryRecover(ProtocolContext context, int resultCode, MutablePair<String, WeixinOrderResult> profile, JSONObject data) {

        String cashOrderSerial = JsonUtil.getString(data, "CashOrderSerial");
        String parameter = JsonUtil.getString(data, "Parameter");
        String upgradeUrl = JsonUtil.getString(data, "UpgradeUrl");
        Number upgradeVersion = JsonUtil.getNumber(data, "UpgradeVersion");

        WeixinOrderResult result = new WeixinOrderResult();
        result.setCashOrderSerial(cashOrderSerial);
        result.setParameter(parameter);
        result.setUpgradeUrl(upgradeUrl);
        // UpgradeVersion is applied only when the number is present; a missing value leaves the
        // result's own default.
        if (upgradeVersion != null) {
            result.setUpgradeVersion(upgradeVersion.intValue());
        }

        profile.second = result;
        return true;
    }
}
