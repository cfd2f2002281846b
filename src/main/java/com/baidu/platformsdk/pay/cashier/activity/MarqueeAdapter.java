package com.baidu.platformsdk.pay.cashier.activity;

/**
 * The lines a marquee scrolls through, and the page each opens.
 */
public abstract class MarqueeAdapter {

    public abstract int getSize();

    public abstract String getContent(int pos);

    public abstract String getUrl(int pos);

    public abstract boolean canClick(int pos);
}
