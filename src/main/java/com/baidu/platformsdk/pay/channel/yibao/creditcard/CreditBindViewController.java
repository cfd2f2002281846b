/*
 * Renders the credit-card entry form for BindCardView, one instance per orientation. It shows the
 * amount, collects card number, phone, valid date and CVV, validates them and calls
 * BindCardView.pay. Field values survive rotation: they are saved into BindCardView when the old
 * orientation is left and restored when the new one is entered. The support-bank button opens the
 * bind dialog with this controller's pay mode index, and the card-manage button of either
 * orientation opens the remove-bind dialog.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.resource.ResourceHelper;

public class CreditBindViewController extends PayContentViewController {

    /**
     * Shared host: it supplies the amount, fee, limit rules and saved input, and receives pay and
     * dialog requests.
     */
    private BindCardView cardController;

    /**
     * 0 for portrait and 1 for landscape, as set by BindCardView's factories; passed on to
     * showBindDialog.
     */
    private int payModeIndex;
    private EditText cardNumberEdit;
    private EditText phoneEdit;
    private EditText validDateEdit;
    private EditText cvvEdit;
    private Button bankSupportButton;
    private Button payButton;
    private TextView payMoneyText;
    private Button landCardManageButton;
    private Button contentCardManageButton;
    private TextView outMoneyTip;

    public CreditBindViewController(
            ViewControllerManager manager,
            BindCardView cardController) {
        super(manager, cardController);
        this.cardController = cardController;
    }

    @Override
    protected void fillExtraContent(ViewGroup parent, LinearLayout subTitle) {
        bankSupportButton = (Button)parent.findViewById(ResourceHelper.getId(activity, "btn_support_bank"));
    }

    @Override
    protected void fillContent(ViewGroup parent) {
        payMoneyText = (TextView)parent.findViewById(ResourceHelper.getId(
                activity, "txt_pay_money"));
        cardNumberEdit = (EditText)parent.findViewById(ResourceHelper.getId(
                activity, "edt_credit_number"));
        phoneEdit = (EditText)parent.findViewById(ResourceHelper.getId(
                activity, "edt_credit_phone"));
        validDateEdit = (EditText)parent.findViewById(ResourceHelper.getId(
                activity, "edt_credit_valid"));
        cvvEdit = (EditText)parent.findViewById(ResourceHelper.getId(
                activity, "edt_credit_code"));
        payButton = (Button)parent.findViewById(ResourceHelper.getId(
                activity, "btn_pay"));
        // The amount text is read only here, so setPayAmount must run before the content is filled
        // for the amount to appear.
        String payText = activity.getString(
                ResourceHelper.getStringId(activity, "bdp_paycenter_credit_pay_money"),
                cardController.getPayAmountText());
        payMoneyText.setText(payText);
    }

    public void setPayModeIndex(int payModeIndex) {
        this.payModeIndex = payModeIndex;
    }

    /**
     * Opens BindCardView's remove-bind dialog; both card-manage buttons in bindViews(ViewGroup)
     * call it.
     */
    protected void setUpViews() {
        cardController.showRemoveBindDialog();
    }

    /**
     * Returns the fee formatted by PayAmountUtils.formatYuanText for the landscape out-money tip.
     * It is unrelated to the bindViews(ViewGroup) override below.
     */
    protected String bindViews() {
        return PayAmountUtils.formatYuanText(cardController.getFee());
    }

    /**
     * Number, date and CVV share one error toast: an empty number, or any length outside the limit
     * rules, fails. For example, an empty date passes only if 0 is an allowed date length. The
     * phone is checked only after the card fields pass, and only for emptiness.
     */
    private boolean validateInput(String number, String phone, String date, String code) {
        if (TextUtils.isEmpty(number)
                || !cardController.isInputValid(number, date, code)) {
            Toast.makeText(
                    activity,
                    ResourceHelper.getStringId(activity, "bdp_paycenter_tip_credit_card_codeordate_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (phone.length() == 0) {
            Toast.makeText(
                    activity,
                    ResourceHelper.getStringId(activity, "bdp_paycenter_tip_credit_card_notnull_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onPrepareContent() {

    }

    @Override
    protected void onContentAttached() {
        bankSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                cardController.showBindDialog(payModeIndex);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                // Values are trimmed before validation and payment, while the rotation path in
                // onExitOldScreenOrientation saves them untrimmed.
                String number = cardNumberEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String date = validDateEdit.getText().toString().trim();
                String code = cvvEdit.getText().toString().trim();
                if (!validateInput(number, phone, date, code)) {
                    return;
                }

                // Argument order follows pay, with phone last, not saveInput.
                cardController.pay(number, date, code, phone);
            }
        });
    }

    @Override
    protected int getLandscapeLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    protected boolean useLandscapeBody() {
        return cardController.isLandscape();
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();

        // Restoring waits until the content is loaded, since the edit fields are assigned in
        // fillContent.
        if (!isLoaded()) {
            return;
        }
        // The saved values stay null until the first saveInput, and a null text leaves the field
        // empty.
        cardNumberEdit.setText(cardController.getSavedCardNumber());
        phoneEdit.setText(cardController.getSavedPhone());
        validDateEdit.setText(cardController.getSavedValidDate());
        cvvEdit.setText(cardController.getSavedCvv());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        // A null card field means fillContent has not assigned the fields for this orientation, so
        // there is nothing to save.
        if (cardNumberEdit == null) {
            return;
        }

        String number = cardNumberEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String date = validDateEdit.getText().toString();
        String code = cvvEdit.getText().toString();
        cardController.saveInput(number, phone, date, code);
    }

    @Override
    protected void bindViews(ViewGroup parent) {
        // Landscape fills the fee tip and then hides it, and wires the manage button found in the
        // body layout. Portrait wires the manage button found in the content layout. Both buttons
        // open the remove-bind dialog through setUpViews.
        if (isLandscape()) {
            outMoneyTip = (TextView)parent.findViewById(ResourceHelper.getId(activity, "txt_layout_land_out_money_tip"));
            landCardManageButton = (Button)parent.findViewById(ResourceHelper.getId(activity, "btn_layout_land_card_manage"));
            outMoneyTip.setText(activity.getString(ResourceHelper.getStringId(activity, "bdp_paycenter_pay_big_tips"), bindViews()));
            outMoneyTip.setVisibility(View.GONE);
            landCardManageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setUpViews();
                }
            });
        } else {
            contentCardManageButton = (Button)parent.findViewById(ResourceHelper.getId(activity, "btn_content_card_manage"));
            contentCardManageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setUpViews();
                }
            });
        }
    }
}
