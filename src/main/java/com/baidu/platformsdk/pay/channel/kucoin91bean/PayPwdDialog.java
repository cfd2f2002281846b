/*
 * Builds its own view tree in code: title, masked password field, confirm button and a
 * find-password link. Clicks are forwarded to PayPwdDialogListener, and the caller drives the rest
 * by toggling loading, clearing the field and enabling the link. Until a listener is set, both
 * clicks do nothing.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.utils.ResUtil;

/**
 * Asks for the pay password before a balance pay. The find-password link works once its page
 * address is known.
 */
public class PayPwdDialog extends Dialog {

    private final TextView titleView;
    private final EditText pwdInput;
    private final Button confirmButton;
    private final TextView findPwdView;
    /**
     * May stay null; each click handler checks it before calling.
     */
    private PayPwdDialogListener listener;

    public PayPwdDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        pwdInput = new EditText(context);
        // The password variation masks the typed characters.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput.setHint(ResUtil.getString(context, "bdp_paycenter_tips_input_pay_pwd"));
        confirmButton = new Button(context);
        findPwdView = new TextView(context);
        findPwdView.setText(ResUtil.getString(context, "bdp_account_login_find_pass"));
        // Disabled until onFindPwdUrlReady enables it.
        findPwdView.setEnabled(false);
        layout.addView(titleView);
        layout.addView(pwdInput);
        layout.addView(confirmButton);
        layout.addView(findPwdView);
        setContentView(layout);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = pwdInput.getText().toString();
                // An empty field is ignored without a message. The text is not trimmed, so a
                // single space still reaches onPay.
                if (TextUtils.isEmpty(password)) {
                    return;
                }
                if (listener != null) {
                    listener.onPay(password);
                }
            }
        });
        findPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFindPwdClick();
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setPayPwdListener(PayPwdDialogListener listener) {
        this.listener = listener;
    }

    public void onFindPwdUrlReady() {
        findPwdView.setEnabled(true);
    }

    /** While the password is checked the dialog takes no input. */
    public void showLoading() {
        // The find-password link is left as it is.
        pwdInput.setEnabled(false);
        confirmButton.setEnabled(false);
    }

    public void hideLoading() {
        pwdInput.setEnabled(true);
        confirmButton.setEnabled(true);
    }

    public void clearInput() {
        pwdInput.setText("");
    }

    /** The same dialog stays up over a turn of the screen; the typed password is kept. */
    public void onOrientationChanged() {
        // Moves the cursor to the end of the kept text, so six typed characters put it at 6.
        pwdInput.setSelection(pwdInput.getText().length());
    }
}
