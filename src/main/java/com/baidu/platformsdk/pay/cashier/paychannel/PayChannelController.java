/*
 * Fetches the channel list through PayChannelHelper, keeps the answer and passes it to the
 * dispatcher's loadData, or shows a load failure with retry. The stored result then answers the
 * CashierChannelData queries of the list rows, and a row tap goes back to the dispatcher's
 * payWithChannel. Until a load succeeds the getters give null or empty lists.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelHelper;
import com.baidu.platformsdk.pay.channel.PayChannelResult;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the cashier's channel list and hands it to the pay-mode page once it is there; a failed
 * load shows the error with a retry.
 */
public class PayChannelController implements CashierChannelData {

    private PaymodeViewControllerDispatcher dispatcher;
    private PayChannelResult result;

    public PayChannelController(PaymodeViewControllerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void loadChannels() {
        PayChannelHelper.loadChannels(dispatcher.getContext(), new ICallback<PayChannelResult>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, PayChannelResult data) {
                // destroy nulls the dispatcher, so an answer arriving after it is ignored.
                if (dispatcher == null) {
                    return;
                }
                if (resultCode == 0 && data != null) {
                    result = data;
                    dispatcher.loadData(data);
                } else {
                    // The true flag selects the retry form of the error, as in PwdSetView's failed
                    // query.
                    dispatcher.showLoadFailed(ResUtil.getString(dispatcher.getContext(),
                            "bdp_paycenter_tips_channel_get_fail"), true);
                }
            }
        });
    }

    public void destroy() {
        dispatcher = null;
    }

    /** The channel a balance, voucher or Kudian pay goes through: the Baidu-bean channel. */
    public PayChannel getSelectedChannel() {
        return result == null ? null : result.getBaiduBeanChannel();
    }

    /** Every channel a third-party pay can use, the recommended one first. */
    public List<PayChannel> getPayChannels() {
        List<PayChannel> channels = new ArrayList<PayChannel>();
        // The recommended channel is added only when one was remembered; otherwise the list starts
        // straight with the others.
        if (getRecommendChannel() != null) {
            channels.add(getRecommendChannel());
        }
        channels.addAll(getChannelList());
        return channels;
    }

    @Override
    public boolean isRecommendEnabled() {
        return getRecommendChannel() != null;
    }

    @Override
    public PayChannel getRecommendChannel() {
        return result == null ? null : result.getSelectedChannel();
    }

    @Override
    public boolean isChannelAvailable(PayChannel channel) {
        long amount = dispatcher.getPayInfo().getTotalPriceCent();
        // An unpriced order leaves every channel available; the amount, in cents, is read first
        // but used only for a priced order.
        if (!dispatcher.getPayInfo().isPriced()) {
            return true;
        }
        // Game-card channels are checked only against their own range; every other channel must
        // pass both the general range and the Mo9 range.
        if (PayChannelHelper.isGameCardPay(dispatcher.getContext(), channel)) {
            return PayChannelHelper.hasGameCardRange(dispatcher.getContext(), channel, amount);
        }
        return PayChannelHelper.hasValidRange(dispatcher.getContext(), channel, amount)
                && PayChannelHelper.hasMo9Range(dispatcher.getContext(), channel, amount);
    }

    @Override
    public List<PayChannel> getChannelList() {
        // Gives a fresh empty list when nothing is loaded or the answer had none, so callers can
        // iterate without a null check.
        return result == null || result.getChannels() == null ? new ArrayList<PayChannel>() : result.getChannels();
    }

    @Override
    public void onChannelClick(PayChannel channel) {
        dispatcher.payWithChannel(channel);
    }
}
