/*
 * Shared base for payment requests. It assembles the common JSON body from the access token, the
 * pay channel, the merchant order and the optional activity, merge-payment and callback settings,
 * and it reports an analytics event after a successful reply. Subclasses call the protected
 * constructor and set the protocol id, encryption and analytics id in their factories. They extend
 * buildBody with extra keys and parse replies in tryRecover. The optional setters must be called
 * before the body is built, since buildBody reads those fields at that moment.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.analytics.BDAnalytics;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayType;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePayCoder<T> extends ProtocolCoder<T> {
    /**
     * Zero means no analytics event is posted after success.
     */
    private int analyticsId = 0;
    private String accessToken;
    private PayChannel<?> payChannel;
    private PayOrder order;
    private PayMode activityParameter;
    private PayType mergePayChannel;
    private PayInfo callbackExtra;
    /**
     * Kept for the login uid lookup in buildBody.
     */
    private Context context2;

    protected BasePayCoder(Context context, PayChannel<?> channel, PayOrder orderInfo) {
        super(context, ProtocolConstants.payUrl, ProtocolContext.getDefault());
        // The token is read once here, so a token refreshed after construction is not picked up by
        // this coder.
        this.accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        this.payChannel = channel;
        this.order = orderInfo;
        context2 = context;
    }

    private BasePayCoder(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        // AccessToken, CpUid, Uid, ActionInfo, MergePayment, CallbackURL and ExtInfo are written
        // on every path, filled with empty strings when their source is null. PayType, PayID and
        // the order fields appear only when a channel or an order is present.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", accessToken);

        if (payChannel != null) {
            jsonObject.put("PayType", payChannel.getPayType());
            jsonObject.put("PayID", payChannel.getPayId());
        }

        String cpUid;

        if (order != null) {
            jsonObject.put("CooperatorOrderSerial", order.getOrderSerial());
            jsonObject.put("MerchandiseName", order.getProductName());
            // The amounts are sent as decimal strings of the order's cent values.
            jsonObject.put("TotalAmount", String.valueOf(order.getTotalPriceCent()));
            jsonObject.put("BankAmount", String.valueOf(order.getPaidCents()));
            jsonObject.put("CpRate", String.valueOf(order.getRatio()));
            cpUid = order.getCpUid();
        } else {
            cpUid = "";
        }

        jsonObject.put("CpUid", cpUid);
        String uid = BDPlatformSDK.getInstance().getLoginUid(context2);
        jsonObject.put("Uid", uid);

        String actionInfo = activityParameter != null ? activityParameter.toString() : "";
        jsonObject.put("ActionInfo", actionInfo);

        if (mergePayChannel != null) {
            JSONObject mergePaymentJson = new JSONObject();
            mergePaymentJson.put("Ver", mergePayChannel.getVersion());
            mergePaymentJson.put("PayID", mergePayChannel.getPayId());
            jsonObject.put("MergePayment", mergePaymentJson);
        } else {
            jsonObject.put("MergePayment", "");
        }

        if (callbackExtra != null) {
            String callbackUrl;
            String extInfo;

            // A callback URL is forwarded only when the debug domain is configured and the URL is
            // non-empty; on any other domain CallbackURL is always empty.
            if (ProtocolConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG &&
                    !TextUtils.isEmpty((callbackUrl = callbackExtra.getCallbackUrl()))) {
                jsonObject.put("CallbackURL", callbackUrl);
            } else {
                jsonObject.put("CallbackURL", "");
            }
            if (!TextUtils.isEmpty((extInfo = callbackExtra.getExtInfo()))) {
                jsonObject.put("ExtInfo", extInfo);
            } else {
                jsonObject.put("ExtInfo", "");
            }
        } else {
            jsonObject.put("CallbackURL", "");
            jsonObject.put("ExtInfo", "");
        }

        return jsonObject;
    }

    protected final void setAnalyticsId(int id) {
        analyticsId = id;
    }

    @Override
    protected final void logResult(int resultCode, String description, T messagePayload) {
        super.logResult(resultCode, description, messagePayload);

        // Only a zero result code triggers the analytics event.
        if (resultCode == 0) {
            getRequestKey();
        }
    }

    // Reports the analytics event on the main thread, if an id was set
    private void getRequestKey() {
        if (analyticsId == 0) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDAnalytics.onEvent(getContext(), analyticsId);
            }
        });
    }

    public final void setActivityParameter(PayMode activityParameter) {
        this.activityParameter = activityParameter;
    }

    public final void setMergePayChannel(PayType mergePayChannel) {
        this.mergePayChannel = mergePayChannel;
    }

    public final void setCallbackExtra(PayInfo callbackExtra) {
        this.callbackExtra = callbackExtra;
    }

    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(ProtocolConstants.payUrl)) {
            return ProtocolConstants.payUrl;
        } else {
            return super.getUrl();
        }
    }
}
