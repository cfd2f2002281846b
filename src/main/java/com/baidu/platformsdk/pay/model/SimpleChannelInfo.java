package com.baidu.platformsdk.pay.model;

/**
 * The info of a channel that needs nothing beyond its common fields.
 */
public final class SimpleChannelInfo {

    public static final SimpleChannelInfo INSTANCE = new SimpleChannelInfo();

    private SimpleChannelInfo() {
    }
}
