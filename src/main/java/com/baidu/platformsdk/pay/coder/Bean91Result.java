/*
 * Holds the 91-bean balance and a flag for whether a pay password is set.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * The 91-bean balance and whether its pay password is set.
 */
public class Bean91Result {

    private com.baidu.platformsdk.pay.model.AccountBalance balance;
    private boolean payPasswordSet;

    public void setBalance(com.baidu.platformsdk.pay.model.AccountBalance balance) {
        this.balance = balance;
    }

    public com.baidu.platformsdk.pay.model.AccountBalance getBalance() {
        return balance;
    }

    public void setPayPasswordSet(boolean payPasswordSet) {
        this.payPasswordSet = payPasswordSet;
    }

    /**
     * Returns the stored payPasswordSet flag unchanged; it is false until setPayPasswordSet runs.
     */
    public boolean needsPassword() {
        return payPasswordSet;
    }
}
