/*
 * Renders and drives the amount-entry body of the pay screen: a flow layout of preset amount
 * buttons, a free-entry field and a pay button, all fed by the PayAmountController passed in.
 * onPrepareContent copies the option strings, fillContent builds the preset buttons and the input
 * watcher, and onContentAttached wires the pay button and shows the maximum-amount tip. While the
 * user types, the highlighted preset follows the typed value. On pay, either the highlighted
 * preset's stored cents or the range-checked typed yuan amount goes to the PayAmountController's
 * listener. The selection and typed text are handed to the PayAmountController on orientation
 * changes, so the new view can restore them.
 */
package com.baidu.platformsdk.pay.channel.controller;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

public class PayBodyController extends PayContentViewController {


    /**
     * Shared with the body controller of the other orientation; it holds the data and the state
     * kept across rotation.
     */
    private PayAmountController payInfo;
    private BDPFlowLayout amountLayout;
    private Button payButton;
    /**
     * Filled in onPrepareContent. fillContent and the pay click read its length, so it must be set
     * before either runs.
     */
    private String[] amountOptions;
    private TextView payModeNameView;
    private EditText otherMoneyInput;
    private TextView landscapeTipView;
    private TextView tipView;

    public PayBodyController(ViewControllerManager manager, PayAmountController payInfo) {
        super(manager, payInfo);
        this.payInfo = payInfo;
    }

    @Override
    protected int getLandscapeLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void fillExtraContent(ViewGroup extraView, LinearLayout extraContentView) {
        payModeNameView = (TextView) extraView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_paymode_name"));
        payModeNameView.setText(payInfo.getTitle());
    }

    @Override
    protected void fillContent(ViewGroup contentView) {
        otherMoneyInput = (EditText) contentView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_et_othermoney"));
        amountLayout = (BDPFlowLayout) contentView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_layout_line_feed_panel"));
        payButton = (Button) contentView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_btn_pay"));
        TextView sizeRateView = (TextView) contentView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_tip_select_content"));
        sizeRateView.setText(payInfo.getExchangeRateText());

        otherMoneyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or blank field falls back to highlighting the first preset, index 0.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    amountLayout.setViewClickBg(0);
                } else {
                    // 第一个不能为0
                    if (s.toString().startsWith("0")) {
                        // setText re-enters afterTextChanged, so leading zeros are stripped one
                        // per pass. For example, "007" becomes "07", then "7". "0.5" becomes ".5",
                        // which parseFloat reads as 0.5.
                        otherMoneyInput.setText(s.toString().subSequence(1, s.toString().length()));
                    } else {
                        try {
                            // 与预设金额相同时选中对应项
                            float money = Float.parseFloat(s.toString());
                            // When the typed value matches no preset, findAmountIndex returns -1,
                            // which is passed on to setViewClickBg unchanged.
                            amountLayout.setViewClickBg(payInfo.findAmountIndex(money));
                        } catch (Exception e) {
                            // 输入的不是数字时清空并提示用户
                            otherMoneyInput.setText("");
                            // Clearing the field above re-enters this watcher with empty text,
                            // which highlights index 0 again.
                            PayDialogs.showInvalidAmount(activity);
                        }
                    }
                }
            }
        });

        // 添加默认金额选项
        if (amountOptions.length > 0) {
            for (int i = 0; i < amountOptions.length; i++) {
                // Presets are added in order, so a child's position in amountLayout equals its
                // index in amountOptions and in the PayAmountController's value list.
                TextView amountView = (TextView) inflater.inflate(ResourceHelper.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
                amountView.setText(String.format(ResUtil.getString(activity, "bdp_paycenter_pay_money_unit"), amountOptions[i]));
                amountView.setTextColor(0xff333333);

                amountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view is highlighted first, so setUpViews reads the new
                        // selection index.
                        amountLayout.setViewClickBg(v);
                        setUpViews();
                    }
                });
                amountLayout.addView(amountView);
            }
            // The first preset is highlighted by default. With no presets the layout is hidden and
            // paying relies only on the typed field.
            amountLayout.setViewClickBg(0);
        } else {
            amountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentAttached() {
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // doMoreClickLimit is inherited and runs before the field is read.
                doMoreClickLimit(v);
                String value = otherMoneyInput.getText().toString().trim();

                // With an empty field and presets shown, the stored preset value is paid directly,
                // without checkAmount. Typed amounts are checked first and then converted from yuan.
                if (TextUtils.isEmpty(value) && amountOptions.length > 0) {
                    // The highlighted index selects a stored value that is already in cents, so it
                    // goes to notifyPayMoney without conversion or range checks.
                    long money = payInfo.getAmountValue(amountLayout.getSelectIndex());
                    payInfo.notifyPayMoney(money);
                    return;
                }

                try {
                    // An empty field with no presets also reaches this point. parseFloat("")
                    // throws, so the field is cleared and the invalid-amount dialog is shown.
                    float money = Float.parseFloat(value);
                    if (checkAmount(money)) {
                        payInfo.payWithAmount(money);
                    }
                } catch (Exception e) {
                    // 输入的不是数字时清空并提示用户
                    otherMoneyInput.setText("");
                    PayDialogs.showInvalidAmount(activity);
                }

            }
        });

        // The tip is filled with the PayAmountController's maximum as yuan text.
        showBigTip(String.format(ResUtil.getString(activity, "bdp_paycenter_pay_big_tips"), payInfo.getMaxAmountText()));
    }

    private void setUpViews() {
        // A preset is copied into the field only when something is already typed. Its setText
        // fires the watcher, which highlights the matching index again. With an empty field the
        // field stays empty, so pay uses the highlighted preset.
        if (!TextUtils.isEmpty(otherMoneyInput.getText().toString())) {
            otherMoneyInput.setText("" + amountOptions[amountLayout.getSelectIndex()]);
        }
    }

    private boolean checkAmount(float amount) {
        // The checks run in order: the absolute cap from PayAmountUtils.exceedsLimit, then the
        // PayAmountController's maximum, then its minimum. Each failure shows its own dialog and
        // returns false; true comes only when all three pass.
        if (PayAmountUtils.exceedsLimit(amount)) {
            PayDialogs.showNotice(activity, "bdp_paycenter_pay_upper_limit_tips2");
        } else {
            if (payInfo.isOverUpperLimit(amount)) {
                String upperMoney = payInfo.getMaxAmountText();
                PayDialogs.showAlert(activity, String.format(ResUtil.getString(activity, "bdp_paycenter_pay_upper_limit_tips1"), upperMoney));
            } else if (payInfo.isUnderLowerLimit(amount)) {
                String minimum = payInfo.getMinAmountText();
                PayDialogs.showAlert(activity, String.format(ResUtil.getString(activity, "bdp_paycenter_pay_lower_limit_tips1"), minimum));
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Saved before the old view goes away. On restore, setText fires the watcher first, and
        // then setViewClickBg applies the saved index last, so the saved highlight wins.
        int selection = amountLayout.getSelectIndex();
        payInfo.setSelection(selection, otherMoneyInput.getText().toString());
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        otherMoneyInput.setText(payInfo.getSelectedAmount());
        amountLayout.setViewClickBg(payInfo.getSelectedIndex());

    }

    @Override
    protected void onPrepareContent() {
        // Runs before fillContent reads amountOptions.
        amountOptions = payInfo.getAmountOptions();
    }

    @Override
    protected void bindViews(ViewGroup extraContentView) {
        // In landscape the out-money tip view is kept as landscapeTipView. In both orientations
        // the tip view found under its id is hidden.
        if (isLandscape()) {
            landscapeTipView = (TextView) extraContentView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_paymode_tv_out_money_tip"));
            TextView tipView = (TextView) extraContentView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_out_money_tip"));
            tipView.setVisibility(View.GONE);
        } else {
            tipView = (TextView) extraContentView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_out_money_tip"));
            tipView.setVisibility(View.GONE);
        }
    }

    protected void showBigTip(String tip) {
        // Writes into landscapeTipView or tipView depending on orientation, so bindViews must have
        // run first.
        if (isLandscape()) {
            landscapeTipView.setText(tip);
            landscapeTipView.setVisibility(View.GONE);
        } else {
            tipView.setText(tip);
        }
    }

}
