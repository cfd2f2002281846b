package com.baidu.platformsdk.pay.channel.flow;

import android.widget.Toast;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayType;
import com.baidu.platformsdk.pay.result.PayResultFlow;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.resource.ResourceHelper;

import java.util.List;

/*
 * pay flow, to manage the pay process
 */
public abstract class PayFlow {
    /**
     * PayFlowCenter fills these through setters before execute(). It sets payExtra, amount and
     * useOrderAmount only in startChannelPay.
     */
    protected ViewControllerManager manager;
    protected PayFlowCenter flowCenter;
    protected PayOrder payOrder;
    protected PayChannel payChannel;
    protected PayInfo channelInfo;
    protected PayMode extraInfo;
    protected PayType payExtra;
    /**
     * Set by subclasses once a concrete item is chosen. finishPayResult and
     * finishPayResultWithCode dereference it, so it must be set before they run.
     */
    protected PayChannel<?> channel;
    protected PayResultFlow resultFlow;
    protected long amount;
    private boolean useOrderAmount;
    /**
     * The key of the sub-channel the flow pays with; null for a flow that needs none.
     */
    private String channelKey;

    public PayFlow() {
    }

    protected PayFlow(String channelKey) {
        this.channelKey = channelKey;
    }

    public void setManager(ViewControllerManager manager) {
        this.manager = manager;
    }

    public ViewControllerManager getManager() {
        return this.manager;
    }

    public void setPayOrder(PayOrder payOrder) {
        this.payOrder = payOrder;
    }

    public void setPayChannel(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    public void setChannelInfo(PayInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setExtraInfo(PayMode extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPayExtra(PayType payExtra) {
        this.payExtra = payExtra;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setUseOrderAmount(boolean usePrice) {
        this.useOrderAmount = usePrice;
    }

    protected boolean shouldUseOrderAmount() {
        return useOrderAmount;
    }

    /*
     * apply amount to order before submit pay
     */
    protected void applyAmount() {
        // the paid cents
        if (!shouldUseOrderAmount()) {
            // When the flag is false, the paid amount is the order total. When it is true, it is
            // the passed amount: a total of 600 with amount 300 and the flag set pays 300.
            payOrder.setPaidCents(payOrder.getTotalPriceCent());
        } else {
            payOrder.setPaidCents(amount);
        }
    }

    /*
     * find pay channel by name in paycenter response
     */
    protected PayChannel<?> findChannel(String channelName) {
        // Returns the first item whose key matches, so later duplicate keys are never found. It
        // returns null for an empty list or no match. channelName must be non-null.
        List<PayChannel<?>> channels = payChannel.getChannelItems();

        int channelSize = channels.size();

        if (channelSize == 0) {
            return null;
        }

        for (int i = 0; i < channels.size(); i++) {
            if (channelName.equals(channels.get(i).getKey())) {
                return channels.get(i);
            }
        }

        return null;
    }

    /*
     * template method, start a pay flow
     */
    public void execute() {

        // When the check fails, only a short toast is shown and doStart() never runs.
        if (!checkChannel()) {
            Toast.makeText(
                    manager.getActivity(),
                    ResourceHelper.getStringId(manager.getActivity(), "bdp_paycenter_channel_check_fail"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        doStart();
    }

    /*
     * set flow center
     */
    public void setFlowCenter(PayFlowCenter center) {
        this.flowCenter = center;
    }

    protected void doStart() {
        start();
    }

    /**
     * The flow's own work, run once the channel check passed.
     */
    public void start() {
    }

    /**
     * Finds the flow's sub-channel by its key; a flow without a key needs none.
     */
    protected boolean checkChannel() {
        if (channelKey == null) {
            return true;
        }
        channel = payChannel == null ? null : findChannel(channelKey);
        return channel != null;
    }

    protected boolean isBackable() {
        return false;
    }

    /*
     * close pay flow
     */
    public void release() {

    }

    /*
     * finish pay process, start result flow
     */
    protected void finishPayResult(ResultState result, String errorCode, String message) {

        // start result flow
        resultFlow =
                new PayResultFlow(manager, result, payOrder, payChannel, channel.getTypeCode(), errorCode, message);

        // The result flow is started before the tag is recorded. The tag label comes from the
        // chosen channel item.
        resultFlow.start();

        // tag
        recordTag(result, errorCode, channel.getTagLabel());
    }

    protected void finishPayResultWithCode(ResultState result, String errorCode, String message,
            int paycode) {

        // start result flow
        resultFlow =
                new PayResultFlow(manager, result, payOrder, payChannel, channel.getTypeCode(), errorCode, message,
                        paycode);

        resultFlow.start();

        // tag
        recordTag(result, errorCode, channel.getTagLabel());
    }

    protected void finishPayResultWithMessage(ResultState result, String errorCode, String message,
            String behaviorTip) {

        // start result flow
        resultFlow = new PayResultFlow(manager, result, payOrder, null, 30, errorCode, message);

        resultFlow.start();

        // tag
        recordTag(result, errorCode, behaviorTip);
    }

    protected void finishPay(ResultState result, String message, String serial) {
        if (channel == null) {
            checkChannel();
        }
        finishPayResult(result, message, serial);
    }

    protected void finishPay(ResultState result, String message, String serial, int payCode) {
        finishPayResultWithCode(result, message, serial, payCode);
    }

    /**
     * For a pay without a sub-channel (voucher, Kudian): the tag names the pay id instead.
     */
    protected void finishPay(ResultState result, String message, String serial, String payId) {
        finishPayResultWithMessage(result, message, serial, payId);
    }

    protected void complete(ResultState result, String message, String serial) {
        finishPay(result, message, serial);
    }

    protected void notifyResult(ResultState result, String message, String serial) {
        finishPay(result, message, serial);
    }

    protected void notifyPayResult(ResultState result, String message, String serial) {
        finishPay(result, message, serial);
    }

    /**
     * Records the outcome of a pay whose result isn't shown by the result flow (submitted on a
     * web page); the tag names the pay id.
     */
    protected void reportPayResult(ResultState result, String message, String payId) {
        recordTag(result, message, payId);
    }

    /*
     * record channel tag
     */
    protected void recordTag(ResultState result, String errorCode, String message) {
        // tag
        int tagcode = payOrder.isPriced() ? 57 : 58;
        // The tag code depends only on whether the order is priced.
        TagRecorder.onTag(manager.getActivity(), TagCodes.createTag(tagcode).withResult(result,
                errorCode, message));
    }

    /*
     * return result to caller
     */
    protected void returnToCaller() {
        // Reads the "order" extra from the launching intent. This is null if that extra is absent.
        PayOrderInfo orderInfo = manager.getActivity().getIntent()
                .getParcelableExtra("order");

        String msg = manager.getActivity().getString(ResourceHelper.getStringId(
                manager.getActivity(), "bdp_passport_pay_submit"));

        manager.setActivityCallbackResult(-3003,
                msg, orderInfo);
    }
}
