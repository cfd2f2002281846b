/*
 * Lists the host's preset amounts in a BDPFlowLayout and accepts a typed amount instead. A
 * non-empty field always wins over the preset. A preset pays through host.setSelection followed by
 * host.notifyPayMoney, while a typed amount is checked against the host's maximum, then its
 * minimum, before host.selectMoney. The host supplies every text and limit.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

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
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

/**
 * The amount page of the cash card channel: preset amounts or a typed one within the channel's
 * limits.
 */
public class CashCardLayoutController extends PayContentViewController {

    /**
     * Supplies the presets, limits and texts, and receives the chosen amount.
     */
    private final CashCardController host;
    private BDPFlowLayout amountLayout;
    private EditText amountInput;
    private Button payButton;
    private TextView tipView;

    public CashCardLayoutController(ViewControllerManager manager, CashCardController host) {
        super(manager, host);
        this.host = host;
    }

    @Override
    protected void fillExtraContent(ViewGroup extra, LinearLayout layout) {
    }

    @Override
    protected void fillContent(ViewGroup content) {
        amountLayout = (BDPFlowLayout) content.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_layout_line_feed_panel"));
        amountInput = (EditText) content.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_et_othermoney"));
        payButton = (Button) content.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_btn_pay"));
        tipView = (TextView) content.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_tip_select_content"));
    }

    @Override
    protected void bindViews(ViewGroup body) {
    }

    @Override
    protected void onPrepareContent() {
    }

    @Override
    protected void onContentAttached() {
        // The host's ratio text goes into the tip line.
        tipView.setText(host.getExchangeRatioText());
        String[] rates = host.getExchangeRates();
        // Old options are cleared so that a second attach does not duplicate them.
        amountLayout.removeAllViews();
        // A null preset array adds no options, leaving only the typed field.
        for (int i = 0; rates != null && i < rates.length; i++) {
            TextView option = new TextView(activity);
            // Each preset string is placed into the unit resource's format.
            option.setText(String.format(ResUtil.getString(activity, "bdp_paycenter_pay_money_unit"), rates[i]));
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a preset clears the field, so that pay takes the preset path.
                    amountLayout.setViewClickBg(v);
                    amountInput.setText("");
                }
            });
            amountLayout.addView(option);
        }
        // The host's remembered index is highlighted only when options exist.
        if (rates != null && rates.length > 0) {
            amountLayout.setViewClickBg(host.getSelectedIndex());
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        String text = amountInput.getText().toString().trim();
        // An empty field with options pays the highlighted preset, so index 2 pays
        // host.getAmount(2). An empty field with no options falls through, and parsing "" fails
        // into the invalid-amount dialog.
        if (TextUtils.isEmpty(text) && amountLayout.getChildCount() > 0) {
            host.setSelection(amountLayout.getSelectIndex(), null);
            host.notifyPayMoney(host.getAmount(amountLayout.getSelectIndex()));
            return;
        }
        float amount;
        try {
            // Text such as "abc" throws here and shows the invalid-amount dialog.
            amount = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            PayDialogs.showInvalidAmount(activity);
            return;
        }
        // The maximum is checked before the minimum, and each alert shows the host's limit text.
        if (host.isAboveMax(amount)) {
            PayDialogs.showAlert(activity, String.format(ResUtil.getString(activity, "bdp_paycenter_pay_upper_limit_tips1"), host.getMaxText()));
        } else if (host.isBelowMin(amount)) {
            PayDialogs.showAlert(activity, String.format(ResUtil.getString(activity, "bdp_paycenter_pay_lower_limit_tips1"), host.getMinText()));
        } else {
            // The typed value is passed as a float, so "25.5" gives 25.5f.
            host.selectMoney(amount);
        }
    }

    @Override
    protected int getLandscapeLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }
}
