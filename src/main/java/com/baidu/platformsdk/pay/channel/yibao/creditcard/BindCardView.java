/*
 * Hosts the credit-card binding screen of the pay center: it builds one CreditBindViewController
 * per orientation, keeps state that must outlive a rotation, and owns the support-bank and
 * remove-bind dialogs. The controller reads the amount and fee from here and validates input
 * against the CardLimitRules set here. It then calls pay, which forwards to the
 * CreditBindListener. Typed card fields are parked with saveInput when the old orientation's view
 * is left and read back through the getSaved methods when the new one is entered. Listeners, cards
 * and limit rules are set from outside and must be in place before the user acts.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.yibao.PayBankCardDisBindDialog;
import com.baidu.platformsdk.pay.channel.yibao.SupportBankDialog;
import com.baidu.platformsdk.pay.channel.yibao.common.BankCardType;
import com.baidu.platformsdk.pay.channel.yibao.common.CardLimitRules;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CreditBindListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.resource.ResourceHelper;

import java.util.List;

public class BindCardView extends PayCenterHost {

    /**
     * Created lazily on the first showBindDialog call and reused afterwards, so the pay mode index
     * passed on that first call sticks for every later call.
     */
    private SupportBankDialog bindDialog;
    /**
     * 管理已绑定的信用卡
     */
    private PayBankCardDisBindDialog removeBindDialog;

    /**
     * Read by CreditBindViewController.useLandscapeBody. Only setLandscape changes it; the two
     * onCreate factories set the controller's own flag, not this one.
     */
    private boolean landscape = false;

    private CreditBindListener creditBindListener;
    private List<BankCard> bankCards;

    private CardRemoveBindListener removeBindListener;

    // input content
    private String savedCardNumber;
    private String savedPhone;
    private String savedValidDate;
    private String savedCvv;

    /**
     * Raw amount, turned into display text only through PayAmountUtils.formatYuanText in
     * getPayAmountText.
     */
    private long payAmount;

    private long fee;

    private CardLimitRules limitRules;

    public BindCardView(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        // Landscape uses pay mode index 1 and the _land layouts, while the portrait factory below
        // uses index 0. The controller passes this index to showBindDialog when its support-bank
        // button is pressed.
        CreditBindViewController controller = new CreditBindViewController(manager, this);
        controller.setPayModeIndex(1);
        controller.setLandscape(true);
        controller.setExtraLayoutRes(ResourceHelper.getLayoutId(activity, "bdp_paycenter_layout_paymode_credit_land"));
        controller.setContentLayoutRes(ResourceHelper.getLayoutId(activity, "bdp_paycenter_paycontent_card_credit_bind_land"));
        return controller;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        CreditBindViewController controller = new CreditBindViewController(manager, this);
        controller.setPayModeIndex(0);
        controller.setLandscape(false);
        controller.setExtraLayoutRes(ResourceHelper.getLayoutId(activity, "bdp_paycenter_layout_paymode_credit"));
        controller.setContentLayoutRes(ResourceHelper.getLayoutId(activity, "bdp_paycenter_paycontent_card_credit_bind"));
        return controller;
    }

    @Override
    protected void onResume(boolean isOtherActivityGoingToShow, Bundle savedInstanceState) {
        super.onResume(isOtherActivityGoingToShow, savedInstanceState);

        // Data is reloaded only when the flag is set; a plain resume keeps what is already shown.
        if (isOtherActivityGoingToShow) {
            refreshData();
        }
    }

    @Override
    protected void refreshData() {
        // The cast fixes which loadData overload receives the null.
        loadData((Object)null);
    }

    /**
     * Shows the failure tip, then brings the manage dialog back. It reuses the existing instance,
     * so its card list stays as it was, or builds a new one if clearRemoveBindDialog dropped it.
     */
    public void onRemoveBindFailed() {
        PayDialogs.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
        if (removeBindDialog != null){
            removeBindDialog.show();
        } else {
            showRemoveBindDialog();
        }
    }

    /**
     * Dropping the reference makes the next showRemoveBindDialog build a fresh dialog with the
     * current cards and listener. A reused dialog would not pick them up, because they are handed
     * over only at creation.
     */
    public void clearRemoveBindDialog() {
        removeBindDialog = null;
    }

    /**
     * Only remove-bind dialogs created after this call see the new list.
     */
    public void setBankCards(List<BankCard> cards) {
        bankCards = cards;
    }

    public List<BankCard> getBankCards() {
        return bankCards;
    }

    public String getPayAmountText() {
        return PayAmountUtils.formatYuanText(payAmount);
    }

    public void setPayAmount(long amount) {
        payAmount = amount;
    }

    public void setFee(long value) {
        // Stored after PayAmountUtils.clampToLimit, so getFee may return a value different from
        // the one passed in.
        fee = PayAmountUtils.clampToLimit(value);
    }

    public long getFee() {
        return fee;
    }

    /**
     * Parameter order is number, date, code, phone, unlike saveInput. Does nothing when no
     * CreditBindListener has been set.
     */
    public void pay(String number, String date, String code, String phone) {
        if (creditBindListener != null) {
            creditBindListener.onPay(number, date, code, phone);
        }
    }

    public void setOnCreditBindListener(CreditBindListener listener) {
        creditBindListener = listener;
    }

    public void setOnCreditCardRemoveBindListener(CardRemoveBindListener listener) {
        removeBindListener = listener;
    }

    public CardRemoveBindListener getRemoveBindListener() {
        return removeBindListener;
    }

    public void setLimitRules(CardLimitRules rules) {
        limitRules = rules;
    }

    /**
     * Checks lengths only: each string's length must appear in the matching list of limitRules.
     * For example, a 3-character CVV passes only if 3 is among getCvvLengths. setLimitRules must
     * have been called first, and all three strings must be non-null.
     */
    public boolean isInputValid(String number, String date, String code) {
        return PayCodeUtils.containsCode(number.length(), limitRules.getCardNumberLengths())
                && PayCodeUtils.containsCode(date.length(), limitRules.getValidDateLengths())
                && PayCodeUtils.containsCode(code.length(), limitRules.getCvvLengths());
    }

    /**
     * Called when an orientation is left, so the next controller can refill its fields. Values
     * arrive untrimmed.
     */
    public void saveInput(String number, String phone, String date, String code) {
        savedCardNumber = number;
        savedPhone = phone;
        savedValidDate = date;
        savedCvv = code;
    }

    public String getSavedCardNumber() {
        return savedCardNumber;
    }

    public String getSavedPhone() {
        return savedPhone;
    }

    public String getSavedValidDate() {
        return savedValidDate;
    }

    public String getSavedCvv() {
        return savedCvv;
    }

    /**
     * The card list and remove listener are given to the dialog only when it is created here; an
     * existing dialog is shown as is.
     */
    public void showRemoveBindDialog() {
        if (removeBindDialog == null) {
            removeBindDialog = new PayBankCardDisBindDialog(getActivity(), BankCardType.creditCard);
            removeBindDialog.setBankCards(getBankCards());
            removeBindDialog.setOnBankCardRemoveBindListener(getRemoveBindListener());
        }
        removeBindDialog.show();
    }

    public void showBindDialog(int payModeIndex) {
        if (bindDialog == null){
            bindDialog = new SupportBankDialog(getActivity(), BankCardType.creditCard, payModeIndex);
        }
        bindDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();

        // Only dialogs currently on screen are resized; dialogs that exist but are hidden are left
        // alone.
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.applyWidth();
        }
        if (removeBindDialog != null && removeBindDialog.isShowing()) {
            removeBindDialog.applyWidth();
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
    public boolean isLandscape() {
        return landscape;
    }
}
