/*
 * Carries the outcome of a balance pay: one cash order serial and the account balance after the
 * pay.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * The result of a balance pay: the cash order serial and the balance left.
 */
public class AccountBalanceResult {

    private String cashOrderSerial;
    private com.baidu.platformsdk.pay.model.AccountBalance accountBalance;

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    /**
     * getMessage, getRawData and getPayResult all return cashOrderSerial, so they are
     * interchangeable and each gives null until setCashOrderSerial runs.
     */
    public String getMessage() {
        return cashOrderSerial;
    }

    public String getRawData() {
        return cashOrderSerial;
    }

    public String getPayResult() {
        return cashOrderSerial;
    }

    public void setAccountBalance(com.baidu.platformsdk.pay.model.AccountBalance accountBalance) {
        this.accountBalance = accountBalance;
    }

    public com.baidu.platformsdk.pay.model.AccountBalance getAccountBalance() {
        return accountBalance;
    }
}
