/*
 * Hosts the screen for paying with a saved cash card. It builds the landscape or portrait view
 * controller, holds the card list, amount and fee the flow sets, and passes the view's choices to
 * the flow's listeners. It also owns the supported-bank and remove-card dialogs, reusing them
 * until the list changes and resizing them on rotation. On resume it either rebuilds the content,
 * hands back to the flow when no cards remain, or refreshes the list and redraws the card part.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.yibao.PayBankCardDisBindDialog;
import com.baidu.platformsdk.pay.channel.yibao.SupportBankDialog;
import com.baidu.platformsdk.pay.channel.yibao.common.BankCardType;
import com.baidu.platformsdk.pay.channel.yibao.common.CardChooseListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.resource.ResourceHelper;

import java.util.List;

public class PayCashCardChooseViewControllerDispatcher extends PayCenterHost {

    /**
     * Part ids for onPartOperation; only PART_CHOOSE_CARD is used here.
     */
    public static final int PART_CHOOSE_CARD = 888;
    public static final int PART_OTHER = 889;

    /**
     * Starts at 0 and is only set and read through setState and getState.
     */
    private int state;
    private long amount;
    private long feeAmount;
    /**
     * The same list object the flow changes on removal, since setCardList keeps the reference.
     */
    private List<BankCard> cardList;

    private SupportBankDialog verifyDialog;

    private PayBankCardDisBindDialog removeBindDialog;

    public PayCashCardChooseViewControllerDispatcher(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
        state = 0;
    }

    public interface OnRemoveBindedAllCardListener {

        /* 当全部卡片都清除之后回调 */
        void onRemoveAllCard();

        /* 重新回到页面时, 如果没有已绑定的银行卡，则回调  */
        void onResumeNotBindedCard();
    }

    private CardChooseListener cardChooseListener;
    private CardRemoveBindListener cardRemoveListener;
    private OnRemoveBindedAllCardListener removeAllListener;

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {
        CashCardChooseViewController cashCardChooseViewController = new CashCardChooseViewController(viewControllerManager, this);

        // Landscape uses orientation 1 with the landscape layout; the portrait builder uses 0.
        cashCardChooseViewController.setOrientation(1);
        cashCardChooseViewController.setLandscape(true);
        cashCardChooseViewController.setLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard_land"));

        return cashCardChooseViewController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager viewControllerManager) {
        CashCardChooseViewController cashCardChooseViewController = new CashCardChooseViewController(viewControllerManager, this);

        cashCardChooseViewController.setOrientation(0);
        cashCardChooseViewController.setLandscape(false);
        cashCardChooseViewController.setLayoutId(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard"));

        return cashCardChooseViewController;
    }

    @Override
    protected void onResume(boolean viewHasDestroy, Bundle state) {
        super.onResume(viewHasDestroy, state);
        // A destroyed view is rebuilt through refreshData. Otherwise an empty list hands control
        // back to the flow, and a non-empty one updates an existing remove dialog and redraws the
        // card part.
        if (viewHasDestroy) {
            refreshData();
        } else {
            if (cardList == null || cardList.size() == 0) {
                /* 重新回到页面时, 如果没有已绑定的银行卡 */
                if (removeAllListener != null) {
                    removeAllListener.onResumeNotBindedCard();
                }
            } else {
                if (removeBindDialog != null) {
                    removeBindDialog.updateBankCards(getCardList());
                }
                onPartOperation(PART_CHOOSE_CARD);
            }
        }
    }

    @Override
    protected void refreshData() {
        showContent(null);
    }

    public void setState(int s) {
        state = s;
    }

    public int getState() {
        return state;
    }

    /**
     * After a failed removal the existing dialog is shown again with its current list, or a new
     * one is built if there is none.
     */
    public void showRemoveFailure() {
        PayDialogs.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
        if (removeBindDialog != null) {
            removeBindDialog.show();
        } else {
            showRemoveBindDialog();
        }
    }

    /**
     * Called after a successful removal, once the flow has already shrunk the list. Clearing
     * removeBindDialog makes the next showRemoveBindDialog build a dialog from the current list.
     */
    public void handleRemoveAll() {
        if (cardList == null || cardList.size() == 0) {
            if (removeAllListener != null) {
                removeAllListener.onRemoveAllCard();
            }
        } else {
            removeBindDialog = null;
            onPartOperation(PART_CHOOSE_CARD);
        }
    }

    public void setCardList(List<BankCard> cardList) {
        this.cardList = cardList;
    }

    public List<BankCard> getCardList() {
        return cardList;
    }

    public String getAmountText() {
        return PayAmountUtils.formatYuanText(amount);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setFeeAmount(long feeAmount) {
        // The value is stored after clampToLimit, so getFeeAmount can differ from what was passed.
        this.feeAmount = PayAmountUtils.clampToLimit(feeAmount);
    }

    public long getFeeAmount() {
        return feeAmount;
    }

    /**
     * Without a listener nothing happens, not even going back; with one the flow is told first and
     * then this screen is popped.
     */
    public void selectCard(BankCard card) {
        if (cardChooseListener != null) {
            cardChooseListener.onPay(card);
            onBackPressed();
        }
    }

    public void selectOtherCard() {
        if (cardChooseListener != null) {
            cardChooseListener.onSelectOtherCard();
            onBackPressed();
        }
    }

    public void setOnCardChooseListener(CardChooseListener l) {
        cardChooseListener = l;
    }

    public void setOnCardRemoveBindListener(CardRemoveBindListener l) {
        cardRemoveListener = l;
    }

    public CardRemoveBindListener getCardRemoveListener() {
        return cardRemoveListener;
    }

    public void setOnRemoveBindedAllCard(OnRemoveBindedAllCardListener onRemoveBindedAllCardListener) {
        removeAllListener = onRemoveBindedAllCardListener;
    }

    /**
     * The first call fixes showType; later calls reuse that dialog and ignore their argument.
     */
    public void showVerifyDialog(int showType) {
        if (verifyDialog == null) {
            verifyDialog = new SupportBankDialog(getActivity(), BankCardType.cashCard, showType);
        }
        verifyDialog.show();
    }

    /**
     * The cards and remove listener are bound only when the dialog is built, so the listener must
     * be set before the first call.
     */
    public void showRemoveBindDialog() {
        if (removeBindDialog == null) {
            removeBindDialog = new PayBankCardDisBindDialog(getActivity(), BankCardType.cashCard);
            removeBindDialog.setBankCards(getCardList());
            removeBindDialog.setOnBankCardRemoveBindListener(getCardRemoveListener());
        }
        removeBindDialog.show();
    }

    /**
     * Only dialogs that are currently showing get their width applied again.
     */
    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.applyWidth();
        }
        if (removeBindDialog != null && removeBindDialog.isShowing()) {
            removeBindDialog.applyWidth();
        }
    }
}
