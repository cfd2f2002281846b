/*
 * Reads everything the page shows from the host dispatcher and hands the chosen amount back
 * through host.confirmPay. The fill methods look up the views, and onContentAttached fills them
 * and binds the button, so the lookups must run before it. An order with valid pay info is paid as
 * it stands. Otherwise the typed amount must be positive and within the balance.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * The Kubi / 91-bean pay page: account, balance and the order's price (or an amount field for an
 * unpriced order), and the pay button.
 */
public class KuCoinViewController extends PayContentViewController {

    /**
     * Source of the account, balance, price and rate texts, and the receiver of confirmPay.
     */
    private final PayKuCoin91beanViewControllerDispatcher host;
    private int bodyLayout;
    private TextView accountView;
    private TextView balanceView;
    private TextView priceView;
    private EditText amountInput;
    private Button payButton;

    public KuCoinViewController(ViewControllerManager manager, PayKuCoin91beanViewControllerDispatcher host) {
        super(manager, host);
        this.host = host;
        // The portrait layout is resolved once here, while the landscape one is looked up on each
        // call.
        bodyLayout = ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    public void setInfoLayout(int layoutId) {
        setExtraLayoutRes(layoutId);
    }

    public void setPayContentLayout(int layoutId) {
        setContentLayoutRes(layoutId);
    }

    @Override
    protected void fillExtraContent(ViewGroup extra, LinearLayout layout) {
        accountView = (TextView) extra.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_current_account"));
        balanceView = (TextView) extra.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_kubi_balance"));
    }

    @Override
    protected void fillContent(ViewGroup content) {
        priceView = (TextView) content.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_pay_money"));
        amountInput = (EditText) content.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_et_othermoney"));
        payButton = (Button) content.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_btn_pay"));
    }

    @Override
    protected void bindViews(ViewGroup body) {
    }

    @Override
    protected void onPrepareContent() {
        setTitle(host.getCurrencyName());
    }

    @Override
    protected void onContentAttached() {
        accountView.setText(host.getUserName());
        host.showBalance(balanceView);
        // With valid pay info the order id and price are shown and the amount field is hidden.
        // Otherwise the rate text is shown and the field stays visible.
        if (host.isPayInfoValid()) {
            priceView.setText(host.getOrderId() + " " + host.getPriceText());
            amountInput.setVisibility(View.GONE);
        } else {
            priceView.setText(host.getExchangeRateText());
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        // For a valid order the field is ignored and 0 is passed in place of a typed amount.
        if (host.isPayInfoValid()) {
            host.confirmPay(0);
            return;
        }
        String text = amountInput.getText().toString().trim();
        float amount;
        try {
            // Empty or unparsable text becomes 0, so "abc" or "" lands in the invalid-amount
            // branch, as does "-5".
            amount = TextUtils.isEmpty(text) ? 0 : Float.parseFloat(text);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            PayDialogs.showInvalidAmount(activity);
        } else if (host.isAmountOverBalance(amount)) {
            // The balance check runs only after the amount is known to be positive.
            PayDialogs.showTip(activity, "bdp_paycenter_tip_balance_unenough");
        } else {
            // The typed value is passed as a float, so "12.5" gives 12.5f.
            host.confirmPay(amount);
        }
    }

    @Override
    protected int getLandscapeLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutRes() {
        return bodyLayout;
    }
}
