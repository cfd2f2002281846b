/*
 * When run, records the use of an item, with its count and price, in Umeng game analytics.
 */
package org.jalbera.lib;

import com.umeng.analytics.game.UMGameAgent;

class UmengUseItemTask implements Runnable {
    private final String itemName;
    private final int count;
    private final double price;

    UmengUseItemTask(String itemName, int count, double price) {
        this.itemName = itemName;
        this.count = count;
        this.price = price;
    }

    public void run() {
        UMGameAgent.use(this.itemName, this.count, this.price);
    }
}
