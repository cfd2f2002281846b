/*
 * Hosts the choose-a-credit-card screen. It keeps the bound card list, the amount and a clamped
 * maximum for the CreditChooseViewController it builds for each orientation. It passes the user's
 * choice to a CardChooseListener and then leaves the screen. Card removal goes through a
 * PayBankCardDisBindDialog built on first use, which calls the CardRemoveBindListener. After a
 * removal, removeAllCards and onResume either report an empty list through
 * OnRemoveBindedAllCardListener or pass REMOVE_CARD_REQUEST to onPartOperation. The card list is
 * held by reference, so the owner's changes to it show up here.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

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

// 选择信用卡或者去绑卡UI
public class PayCreditChooseViewControllerDispatcher extends PayCenterHost {

    /**
     * Passed to onPartOperation after a removal or a resume while cards remain.
     */
    public final static int REMOVE_CARD_REQUEST = 888;
    public final static int CHOOSE_REQUEST = 889;

    private List<BankCard> mCards;
    private long mAmount;
    private long mMaxAmount;
    /**
     * Starts at 0, the first card in the list.
     */
    private int mSelectedIndex = 0;
    private PayBankCardDisBindDialog mDisBindDialog;
    private SupportBankDialog mSupportBankDialog;
    private CardChooseListener mCreditChooseListener;
    private CardRemoveBindListener mCreditRemoveBindListener;

    public interface OnRemoveBindedAllCardListener {
        void onResumeNotBindedCard();

        void onRemoveAllCard();
    }

    /**
     * Both callbacks fire only when the card list is null or empty.
     */
    private OnRemoveBindedAllCardListener mOnRemoveBindedAllCardListener;

    public PayCreditChooseViewControllerDispatcher(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager manager) {
        CreditChooseViewController viewController = new CreditChooseViewController(
                manager, this);

        viewController.setOrientation(1);
        viewController.setLandscape(true);
        viewController.setLayoutId(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_layout_paymode_credit_land"));

        return viewController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(
            ViewControllerManager manager) {
        CreditChooseViewController viewController = new CreditChooseViewController(
                manager, this);

        viewController.setOrientation(0);
        viewController.setLandscape(false);
        viewController.setLayoutId(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_layout_paymode_credit"));

        return viewController;
    }

    @Override
    protected void onResume(boolean selfCalled, Bundle arguments) {
        super.onResume(selfCalled, arguments);
        // A resume that this host did not start itself checks the list: empty reports
        // onResumeNotBindedCard, otherwise the dialog gets the current cards before
        // REMOVE_CARD_REQUEST is sent.
        if (selfCalled) {
            refreshData();
        } else {
            if (mCards == null || mCards.size() == 0) {
                if (mOnRemoveBindedAllCardListener != null) {
                    mOnRemoveBindedAllCardListener.onResumeNotBindedCard();
                }
            } else {
                if (mDisBindDialog != null){
                    mDisBindDialog.updateBankCards(getCards());
                }
                onPartOperation(REMOVE_CARD_REQUEST);
            }
        }
    }

    @Override
    protected void refreshData() {
        showContent(null);
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Shows a toast, then reopens the existing dialog or builds one if none exists.
     */
    public void showRemoveFailed() {
        PayDialogs.showToast(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
        if (mDisBindDialog != null){
            mDisBindDialog.show();
        }else{
            showDisbindDialog();
        }
    }

    public void removeAllCards() {
        if (mCards == null || mCards.size() == 0) {
            if (mOnRemoveBindedAllCardListener != null) {
                mOnRemoveBindedAllCardListener.onRemoveAllCard();
            }
        } else {
            // Dropping the dialog makes the next showDisbindDialog build a new one from the
            // current list and listener.
            mDisBindDialog = null;
            onPartOperation(REMOVE_CARD_REQUEST);
        }
    }

    public void setCards(List<BankCard> cards) {
        mCards = cards;
    }

    public List<BankCard> getCards() {
        return mCards;
    }

    public String getAmountText() {
        return PayAmountUtils.formatYuanText(mAmount);
    }

    public void setAmount(long amount) {
        mAmount = amount;
    }

    public void setMaxAmount(long maxAmount) {
        // The value is clamped when set, so getMaxAmount always returns the clamped figure.
        mMaxAmount = PayAmountUtils.clampToLimit(maxAmount);
    }

    public long getMaxAmount() {
        return mMaxAmount;
    }

    /**
     * The listener runs before the screen is popped; with no listener nothing happens and the
     * screen stays.
     */
    public void selectCard(BankCard card) {
        if (mCreditChooseListener != null) {
            mCreditChooseListener.onPay(card);
            onBackPressed();
        }
    }

    public void selectOtherCard() {
        if (mCreditChooseListener != null) {
            mCreditChooseListener.onSelectOtherCard();
            onBackPressed();
        }
    }

    public void setOnCreditChooseListener(CardChooseListener listener) {
        mCreditChooseListener = listener;
    }
    
    public void setOnCreditCardRemoveBindListener(CardRemoveBindListener listener) {
        mCreditRemoveBindListener = listener;
    }
    
    public CardRemoveBindListener getRemoveBindListener() {
        return mCreditRemoveBindListener;
    }

    public void setOnRemoveBindedAllCard(OnRemoveBindedAllCardListener listener) {
        mOnRemoveBindedAllCardListener = listener;
    }

    public void showLoading(int loadType){
        if (mSupportBankDialog == null){
            mSupportBankDialog = new SupportBankDialog(getActivity(), BankCardType.creditCard, loadType);
        }
        mSupportBankDialog.show();
    }
    
    /**
     * The cards and remove listener are read only when the dialog is built, so later changes reach
     * it through updateBankCards or after removeAllCards resets it.
     */
    public void showDisbindDialog() {
        if (mDisBindDialog == null) {
            mDisBindDialog = new PayBankCardDisBindDialog(getActivity(),
                    BankCardType.creditCard);
            mDisBindDialog.setBankCards(getCards());
            mDisBindDialog.setOnBankCardRemoveBindListener(getRemoveBindListener());
        }
        mDisBindDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (mSupportBankDialog != null && mSupportBankDialog.isShowing()){
            mSupportBankDialog.applyWidth();
        }
        
        // Each showing dialog gets its width reapplied for the new orientation.
        if (mDisBindDialog != null && mDisBindDialog.isShowing()){
            mDisBindDialog.applyWidth();
        }
    }
}
