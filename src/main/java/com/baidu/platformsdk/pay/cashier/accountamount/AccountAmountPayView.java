/*
 * Holds at most one child, either the fixed-amount pay view or the custom-amount view; each build
 * method calls removeAllViews before adding its own child. The fixed view's pay-button callback
 * turns a STATE_* code into a call on the dispatcher's enough-pay listener. restoreInputState and
 * commitInputState pick the child from the dispatcher's shouldShowPayView and isBalancePayOnly.
 * These two tests cannot both be true, because one needs payEnabled and the other needs it false.
 * commit saves the custom amount into the dispatcher and restore writes it back.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.widget.LinearLayout;

import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;

/**
 * Title: 百度云币支付（外型）<br/>
 * <br/>
 * <b>Description:</b><br/>
 * 支持三种状态来自三种视图<br/>
 * 1、全额支付<br/>
 * 2、差额支付<br/>
 * 3、自定义支付<br/>
 */
public class AccountAmountPayView extends LinearLayout {

    private AccountAmountFixPayView fixPayView;

    private AccountAmountNonFixPayView nonFixPayView;

    private AccountAmoutPayDispatcher payDispatcher;

    /**
     * Only stores the dispatcher; nothing is shown until one of the build methods runs.
     */
    public AccountAmountPayView(Context context, final AccountAmoutPayDispatcher accountPayDispatcher) {
        super(context);
        this.payDispatcher = accountPayDispatcher;
    }

    /**
     * @Title: 固定支付样式
     * @param stateListener
     */
    public void buildFixAccountAmountPayView(AccountAmountFixPayView.OnPayTypeChangeListener stateListener) {
        // With no dispatcher nothing is built and fixPayView stays null, so the null-checked
        // helpers below do nothing.
        if (payDispatcher == null) {
            return;
        }

        this.removeAllViews();
        fixPayView = new AccountAmountFixPayView(getContext(), payDispatcher.getPayViewDispatcher(), stateListener);
        fixPayView.setOnPayButtonClickListener(new AccountAmountFixPayView.OnPayButtonClickListener() {

            @Override
            public void onEnoughPay(int type, Voucher voucher, Kudian kudian, long payAmount) {
                // With no listener the click is ignored, even for a valid state.
                if (payDispatcher.getEnoughPayListener() == null) {
                    return;
                }
                // Only the full and merge states start a payment; any other type, such as a
                // partial state, matches no case and does nothing.
                switch (type) {
                    case AccountAmountPayViewDispatcher.STATE_BEAN_FULL:
                        payDispatcher.getEnoughPayListener().onFixBaiduBeanEnoughPay();
                        break;
                    case AccountAmountPayViewDispatcher.STATE_VOUCHER_FULL:
                        payDispatcher.getEnoughPayListener().onFixVoucherEnoughPay(voucher);
                        break;
                    case AccountAmountPayViewDispatcher.STATE_MERGE_VOUCHER:
                        payDispatcher.getEnoughPayListener().onFixBaiduBeanVoucherMergePay(voucher, payAmount);
                        break;
                    case AccountAmountPayViewDispatcher.STATE_KUDIAN_FULL:
                        payDispatcher.getEnoughPayListener().onFixKudianEnoughPay(kudian);
                        break;
                    case AccountAmountPayViewDispatcher.STATE_MERGE_KUDIAN:
                        payDispatcher.getEnoughPayListener().onFixBaiduBeanKudianMergePay(kudian, payAmount);
                        break;
                }
            }
        });
        this.addView(fixPayView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    /**
     * Needs buildFixAccountAmountPayView to have run whenever shouldShowPayView is true, because
     * fixPayView is used here without a null check.
     */
    public void applyFixPayMode(int type) {
        if (payDispatcher.getPayViewDispatcher().shouldShowPayView()) {
            fixPayView.onLayoutChanged(type);
        }
    }

    /**
     * This helper and the five after it each forward to one select method of the fixed view and do
     * nothing until that view exists.
     */
    public void refreshFixView() {
        if (fixPayView != null) {
            fixPayView.selectBean();
        }
    }

    public void updateFixView() {
        if (fixPayView != null) {
            fixPayView.selectVoucher();
        }
    }

    public void commitFixView() {
        if (fixPayView != null) {
            fixPayView.selectKudian();
        }
    }

    public void resetFixView() {
        if (fixPayView != null) {
            fixPayView.selectBeanAndVoucher();
        }
    }

    public void clearFixView() {
        if (fixPayView != null) {
            fixPayView.selectBeanAndKudian();
        }
    }

    public void hideFixView() {
        if (fixPayView != null) {
            fixPayView.selectNone();
        }
    }

    /**
     * @Title: 云币自定义支付样式
     */
    public void buildNonFixAccountAmountPayView(PaymodeViewControllerDispatcher paymodeDispatcher) {
        // Not guarded against a null payDispatcher; the custom view reads the enough-pay listener
        // from it when paying.
        this.removeAllViews();
        nonFixPayView = new AccountAmountNonFixPayView(getContext(), paymodeDispatcher, payDispatcher);
        this.addView(nonFixPayView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Has no null check; it is reached only from restoreInputState when shouldShowPayView is true.
     */
    private void restoreFixView() {
        fixPayView.onDataChanged();
    }

    /**
     * Counterpart of commitInputState: a custom amount saved there is written back here, and a
     * null saved amount becomes an empty field.
     */
    public void restoreInputState() {
        if (payDispatcher.getPayViewDispatcher().shouldShowPayView()) {
            // 恢复固定支付样式中的信息
            restoreFixView();
        } else if (payDispatcher.getPayViewDispatcher().isBalancePayOnly() && nonFixPayView != null) {
            // 恢复不固定支付样式中的信息
            String inputStr = payDispatcher.getPayViewDispatcher().getInputAmount();
            nonFixPayView.setInputStr(inputStr == null ? "" : inputStr);
        }

        // Runs on every path, including when neither branch applies.
        payDispatcher.dismissTipsDialog();
    }

    /**
     * Like applyFixPayMode, the fixed branch expects fixPayView to be built.
     */
    public void commitInputState() {
        if (payDispatcher.getPayViewDispatcher().shouldShowPayView()) {
            fixPayView.dismissPopups();
        } else if (payDispatcher.getPayViewDispatcher().isBalancePayOnly() && nonFixPayView != null) {
            // 保存不固定支付样式中输入的金额
            payDispatcher.getPayViewDispatcher().setInputAmount(nonFixPayView.getInputStr());
        }

        // Called last, after the amount has been saved through getPayViewDispatcher.
        payDispatcher.release();
    }

}
