/*
 * Collects an SMS verification code to confirm the bank card payment held in pendingRequest. The
 * pay button checks that the trimmed code is not empty, dismisses the dialog and passes the code
 * to the ValidVerifyCodeListener. The get-code button asks the VerifyCodeRequestListener for a new
 * code and replaces the countdown handler, which disables the button and relabels it on each tick.
 * On every dismissal the code, the last tick value and the current time go to the
 * BindDismissListener, so a caller can later restore them through startCountdown. pauseCountdown
 * and resumeCountdown act only for the same request object.
 */
package com.baidu.platformsdk.pay.channel.yibao;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.pay.channel.yibao.common.BindDismissListener;
import com.baidu.platformsdk.pay.channel.yibao.common.ValidVerifyCodeListener;
import com.baidu.platformsdk.pay.channel.yibao.common.VerifyCodeRequestListener;
import com.baidu.platformsdk.pay.coder.BankCardPayResult;
import com.baidu.platformsdk.pay.controller.PayBaseDialog;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtils;

public class VerifySmsVerifyCodeDialog extends PayBaseDialog {

    public static final int ORIENTATION_PORTRAIT = 0;

    public static final int ORIENTATION_LANDSCAPE = 1;

    /**
     * Compared by identity in pauseCountdown and resumeCountdown, and passed to every listener
     * callback.
     */
    private BankCardPayResult pendingRequest;

    private BindDismissListener storeInfoListener;

    private ValidVerifyCodeListener validCodeListener;

    private VerifyCodeRequestListener codeRequestListener;

    private ImageView closeIcon;

    private EditText codeInput;

    private Button cancelButton, payButton, getCodeButton;

    private ResetPhoneVerifyCodeGettingHandler resetPhoneVerifyCodeGettingHandler;

    /**
     * Last tick value written by the countdown handler; showIdleState resets it to 0.
     */
    private int timers;

    /**
     * Set by setupContent when the views do not exist yet, so init can show the getting state once
     * they do.
     */
    private boolean isNeedGetPhoneVerifyCode = false;

    public VerifySmsVerifyCodeDialog(Context context) {
        super(context);
    }

    private void init(View contentView) {
        closeIcon = (ImageView) contentView.findViewById(ResourceHelper.getId(
                context, "bdp_paycenter_dialog_iv_close"));
        cancelButton = (Button) contentView
                .findViewById(ResourceHelper.getId(context,
                        "bdp_paycenter_btn_dialog_cancel"));
        payButton = (Button) contentView.findViewById(ResourceHelper.getId(context,
                "bdp_paycenter_btn_dialog_pay"));
        getCodeButton = (Button) contentView.findViewById(ResourceHelper.getId(
                context, "bdp_paycenter_btn_get_verify_code"));

        codeInput = (EditText) contentView.findViewById(ResourceHelper.getId(context, "edt_verify_code"));

        closeIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        // Applies a countdown requested before the view was built.
        if (isNeedGetPhoneVerifyCode) {
            restartCountdown();
        }

        // Fires on every dismissal, including those from the close icon, cancel and pay, so the
        // state is reported each time.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyStoreInfo();
            }
        });
    }

    private void notifyStoreInfo() {
        if (storeInfoListener != null) {
            // Reads the code input, so it relies on the view having been created.
            storeInfoListener.onDismissStoreInfo(pendingRequest, getVerifyCode(), getRemainingSeconds(), System.currentTimeMillis());
        }
    }

    public void setValidCodeListener(ValidVerifyCodeListener validCodeListener) {
        this.validCodeListener = validCodeListener;
    }

    public void setListeners(BankCardPayResult pendingRequest, BindDismissListener storeInfoListener,
                             VerifyCodeRequestListener codeRequestListener) {
        this.pendingRequest = pendingRequest;
        this.storeInfoListener = storeInfoListener;
        this.codeRequestListener = codeRequestListener;
    }

    @Override
    protected boolean isFixedWidth() {
        return false;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View contentView = inflater.inflate(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_layout_dialog_bank_card_verify_phoneno"), null);
        init(contentView);
        return contentView;
    }

    // if the view is not created yet, the countdown starts once it is
    public void setupContent() {
        // True only while getCodeButton is null, that is before createView; called after the view
        // exists, it just clears the flag.
        isNeedGetPhoneVerifyCode = getCodeButton == null;
    }

    public void startCountdown(String code, int remainSeconds) {
        // Any running handler is stopped first so that two countdowns never update the button.
        if (resetPhoneVerifyCodeGettingHandler != null) {
            resetPhoneVerifyCodeGettingHandler.stop();
        }

        if (codeInput != null) {
            codeInput.setText(code);
        }

        resetPhoneVerifyCodeGettingHandler = new ResetPhoneVerifyCodeGettingHandler(this);
        // A value of exactly 60 creates the handler without starting it; for example 45 sets the
        // start count to 45 and starts it.
        if (remainSeconds != 60) {
            resetPhoneVerifyCodeGettingHandler.setStartCount(remainSeconds);
            resetPhoneVerifyCodeGettingHandler.start();
        }
    }

    public void resetForm() {
        if (codeInput != null) {
            codeInput.setText("");
        }

        // Clears any pending request, so a later init does not show the getting state.
        isNeedGetPhoneVerifyCode = false;

        if (resetPhoneVerifyCodeGettingHandler != null) {
            resetPhoneVerifyCodeGettingHandler.stop();
        }
    }

    public int getRemainingSeconds() {
        return timers;
    }

    public String getVerifyCode() {
        // Trimmed, so an input of only spaces counts as empty in the pay check.
        return codeInput.getText().toString().trim();
    }

    @Override
    public void onClick(final View view) {
        // Each tapped view stays unclickable for 1000 ms before the handler re-enables it.
        view.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }

        }, 1000);
        if (view == closeIcon || view == cancelButton) {
            dismiss();
        } else if (view == payButton) {
            if (TextUtils.isEmpty(getVerifyCode())) {
                ToastUtils.show(getContext(), ResUtil.getString(getContext(), "bdp_verify_code_null"));
            } else {
                if (validCodeListener != null) {
                    // With no validCodeListener set, a non-empty code leaves the dialog open and
                    // nothing is sent.
                    dismiss();
                    validCodeListener.onValidVerifyCode(pendingRequest, getVerifyCode());
                }
            }
        } else if (view == getCodeButton) {
            if (resetPhoneVerifyCodeGettingHandler != null) {
                resetPhoneVerifyCodeGettingHandler.stop();
            }
            if (codeRequestListener != null) {
                codeRequestListener.onRequestVerifyPhoneCode(pendingRequest);
            }
            // A new handler replaces the stopped one and immediately shows the disabled getting
            // state.
            restartCountdown();
        }
    }

    private void restartCountdown() {
        resetPhoneVerifyCodeGettingHandler = new ResetPhoneVerifyCodeGettingHandler(this);
        resetPhoneVerifyCodeGettingHandler.showGettingStateIfAlive();
    }

    public void resumeCountdown(BankCardPayResult requester) {
        // Ignored when no handler exists or when the caller's request is not the same object as
        // pendingRequest.
        if (resetPhoneVerifyCodeGettingHandler == null || requester != pendingRequest) {
            return;
        }
        resetPhoneVerifyCodeGettingHandler.start();
    }

    public void pauseCountdown(BankCardPayResult requester) {
        if (resetPhoneVerifyCodeGettingHandler == null || requester != pendingRequest) {
            return;
        }
        resetPhoneVerifyCodeGettingHandler.stop();
    }

    /**
     * Static, so it holds no implicit reference to the dialog; the host is passed to the base
     * class and handed back in each callback.
     */
    private static class ResetPhoneVerifyCodeGettingHandler extends CountdownHandler {

        public ResetPhoneVerifyCodeGettingHandler(VerifySmsVerifyCodeDialog host) {
            super(host);
        }

        @Override
        protected void onStart(Object host) {
            showGettingState((VerifySmsVerifyCodeDialog) host);
        }

        @Override
        protected void onStop(Object host) {
            showIdleState((VerifySmsVerifyCodeDialog) host);
        }

        @Override
        protected void onProcess(Object host, int timer) {
            updateCountdown((VerifySmsVerifyCodeDialog) host, timer);
        }

        protected void showGettingState(VerifySmsVerifyCodeDialog dialog) {
            dialog.getCodeButton.setText(ResourceHelper.getStringId(dialog.getContext(),
                    "bdp_account_bind_phone_verifycode_getting"));
            dialog.getCodeButton.setEnabled(false);
        }

        protected void updateCountdown(VerifySmsVerifyCodeDialog dialog, int timer) {
            dialog.timers = timer;
            // For a tick of 15 while the dialog is showing, the label is formatted with 45; a tick
            // of 60 or more, or a hidden dialog, stops the countdown.
            if (timer < 60 && dialog.isShowing()) {
                dialog.getCodeButton.setText(dialog.context
                        .getString(ResourceHelper.getStringId(dialog.context, "bdp_account_bind_phone_verifycode_reget"),
                                Integer.valueOf(60 - timer)));
            } else {
                stop();
            }
        }

        protected void showIdleState(VerifySmsVerifyCodeDialog dialog) {
            dialog.timers = 0;
            dialog.getCodeButton.setText(ResourceHelper.getStringId(dialog.context,
                    "bdp_account_bind_phone_verifycode_get"));
            dialog.getCodeButton.setEnabled(true);
            // Dropping the dialog's reference makes pause and resume no-ops until a new handler is
            // created.
            dialog.resetPhoneVerifyCodeGettingHandler = null;
        }

        protected void showGettingStateIfAlive() {
            // Does nothing if the base class no longer returns a dialog.
            VerifySmsVerifyCodeDialog dialog = (VerifySmsVerifyCodeDialog) wInstance.get();
            if (dialog == null) {
                return;
            }

            showGettingState(dialog);
        }
    }

}
