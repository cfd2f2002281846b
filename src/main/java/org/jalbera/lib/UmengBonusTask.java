/*
 * When run, records a bonus in Umeng game analytics, passing its four stored arguments unchanged
 * in constructor order.
 */
package org.jalbera.lib;

import com.umeng.analytics.game.UMGameAgent;

class UmengBonusTask implements Runnable {
    private final String eventName;
    private final int coinCount;
    private final double price;
    private final int source;

    UmengBonusTask(String eventName, int coinCount, double price, int source) {
        this.eventName = eventName;
        this.coinCount = coinCount;
        this.price = price;
        this.source = source;
    }

    public void run() {
        UMGameAgent.bonus(this.eventName, this.coinCount, this.price, this.source);
    }
}
