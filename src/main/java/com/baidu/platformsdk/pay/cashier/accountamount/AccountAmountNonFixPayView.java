/*
 * Builds the custom-amount balance panel: the constructor takes the balance and hint text from the
 * paymode dispatcher, inflates the layout and wires an amount field and a pay button. A click that
 * ClickUtil allows runs submitBalancePay, which accepts only digit strings, checks the
 * PayAmountUtils.yuanToCents value of the amount against the balance, then goes through
 * verifyPasswordThenPay. notifyNonFixBeanPay then passes the amount as an int to the enough-pay
 * listener held by the AccountAmoutPayDispatcher. getInputStr and setInputStr let the outer view
 * save and restore the typed text.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.cashier.verfiypwd.VerifyPwdCallback;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ClickUtil;
import com.baidu.platformsdk.utils.ResUtil;

/**
 * @Title: 账户余额不固定支付样式
 * @Description: 账户不固定金额也就是自定义金额时的样式
 */
public class AccountAmountNonFixPayView extends LinearLayout {

    private EditText amountInput;
    
    private AccountAmoutPayDispatcher accountPayDispatcher;

    private PaymodeViewControllerDispatcher paymodeDispatcher;
    
    /**
     * Read once in the constructor and never refreshed, so later balance changes in the dispatcher
     * are not seen by this view.
     */
    private long balance;

    private String inputHint;

    public AccountAmountNonFixPayView(Context context, PaymodeViewControllerDispatcher paymodeDispatcher,
                                      AccountAmoutPayDispatcher dispatcher) {
        super(context);
        this.paymodeDispatcher = paymodeDispatcher;
        this.balance = paymodeDispatcher.getAccountBalanceValue();
        this.inputHint = paymodeDispatcher.getExchangeRatioText();
        this.accountPayDispatcher = dispatcher;

        LayoutInflater paymentLayoutInflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, so the root's own layout params are not applied; the
        // explicit params passed to addView below supply its size.
        LinearLayout root = (LinearLayout) paymentLayoutInflater.inflate(ResourceHelper.getLayoutId(getContext(),
                                "bdp_paycenter_view_custom_pay"), null);

        initView(root);

        this.addView(root, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void initView(View view) {

        TextView usePayTypeNote = (TextView) view.findViewById(ResourceHelper.getViewId(getContext(),
                "bdp_paycenter_tv_use_balance_type"));
        usePayTypeNote.setText(ResUtil.getString(getContext(), "bdp_paycenter_pay_use_pay"));
        amountInput = (EditText) view.findViewById(ResourceHelper.getViewId(getContext(),
                "bdp_paycenter_et_input_number"));
        amountInput.setHint(inputHint);
        amountInput.setHintTextColor(ResUtil.getColor(getContext(), "bdp_color_text_hint"));
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or blank text returns early, so the user can clear the field without the
                // zero-stripping below running.
                if ("".equals(amountInput.getText().toString().trim())) {
                    return;
                }
                // Drops one leading zero per pass; setText fires afterTextChanged again, so "007"
                // becomes "07" and then "7", and a lone "0" becomes "", which the check above then
                // stops.
                if (s.toString().startsWith("0")) {
                    amountInput.setText(s.toString().subSequence(1, s.toString().length()));
                }
            }
        });

        Button payButton = (Button) view.findViewById(ResourceHelper.getViewId(getContext(),
                "bdp_paycenter_btn_balance_pay"));
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ClickUtil.isClickAllowed()) {
                    return;
                }
                submitBalancePay();
            }
        });
    }

    private void submitBalancePay() {
        String inputStr = amountInput.getText().toString();
        if (isValidAmount(inputStr)) {
            try {
                // Both early returns skip password verification; the amount goes on only when it
                // passed isValidAmount and does not exceed the balance.
                float paySum = Float.parseFloat(inputStr);
                if (PayAmountUtils.yuanToCents(paySum) > balance) {
                    PayDialogs.showTip(getContext(), "bdp_paycenter_tip_balance_unenough");
                    return;
                }
            } catch (Exception e) {
                amountInput.setText("");
                PayDialogs.showParseErrorTip(getContext());
                return;
            }
            verifyPasswordThenPay();
        } else {
            PayDialogs.showInvalidInputTip(getContext());
        }

    }

    private void verifyPasswordThenPay() {
        // true: no password verification needed, pay right away
        if (paymodeDispatcher.ensurePasswordVerified(new VerifyPwdCallback() {

            @Override
            public void onVerifyResult(boolean success) {
                if (success) {
                    notifyNonFixBeanPay();
                }
            }
        })) {
            notifyNonFixBeanPay();
        }
    }

    private void notifyNonFixBeanPay() {
        // Without a listener the payment request is dropped silently.
        if (accountPayDispatcher.getEnoughPayListener() == null) {
            return;
        }

        int payAmount = 0;
        try {
            // The text is read again at this point, after any password step; if Integer.parseInt
            // fails, 0 is sent to the listener.
            payAmount = Integer.parseInt(amountInput.getText().toString());
        } catch (Exception e) {
        }

        accountPayDispatcher.getEnoughPayListener().onNonFixBaiduBeanEnoughPay(payAmount);
    }

    public String getInputStr() {
        return amountInput.getText().toString();
    }

    public void setInputStr(String input) {
        amountInput.setText(input);
    }

    private boolean isValidAmount(String amountStr) {
        // The possessive regex accepts one or more ASCII digits and nothing else, so signs,
        // decimals and spaces are refused.
        return !"".equals(amountStr) && amountStr.matches("\\d++");
    }

}
