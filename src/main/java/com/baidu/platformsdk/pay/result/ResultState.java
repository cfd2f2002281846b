package com.baidu.platformsdk.pay.result;

/**
 * How a payment ended, as the cashier reports it back to the game.
 */
public enum ResultState {
    success, fail, cancel, notSupport, submit
}
