package com.baidu.platformsdk.pay.coder;

/**
 * The Baidu-bean balance and the pay password state (0 not set, 1 set, 2 set and verify required).
 */
public class BalanceResult {

    private com.baidu.platformsdk.pay.model.AccountBalance balance;
    private int payPasswordState;

    public void setBalance(com.baidu.platformsdk.pay.model.AccountBalance balance) {
        this.balance = balance;
    }

    public com.baidu.platformsdk.pay.model.AccountBalance getBalance() {
        return balance;
    }

    public void setPayPasswordState(int payPasswordState) {
        this.payPasswordState = payPasswordState;
    }

    public int getState() {
        return payPasswordState;
    }
}
