package com.baidu.platformsdk.pay.model;

/**
 * What a card page keeps across a rotation: the chosen card and amount, the typed number and
 * password.
 */
public class SavedState {
    public int selectedCardIndex;
    public int selectedAmountIndex;
    public String cardNumber;
    public String cardPassword;
}
