/*
 * Holds one channel list answer as its loader set it; PayChannelController reads the selected
 * channel as the recommended one and the Baidu-bean channel for balance, voucher and Kudian pays.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

/**
 * The loaded channel list: the remembered channel, the Baidu-bean channel and the others.
 */
public class PayChannelResult {

    private PayChannel<?> selectedChannel;
    private PayChannel<?> baiduBeanChannel;
    /**
     * May be null; PayChannelController then uses an empty list.
     */
    private List<PayChannel> channels;

    public void setSelectedChannel(PayChannel<?> selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    public PayChannel<?> getSelectedChannel() {
        return selectedChannel;
    }

    public void setBaiduBeanChannel(PayChannel<?> baiduBeanChannel) {
        this.baiduBeanChannel = baiduBeanChannel;
    }

    public PayChannel<?> getBaiduBeanChannel() {
        return baiduBeanChannel;
    }

    public void setChannels(List<PayChannel> channels) {
        this.channels = channels;
    }

    public List<PayChannel> getChannels() {
        return channels;
    }
}
