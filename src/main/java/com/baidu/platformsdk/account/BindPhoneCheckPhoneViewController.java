/*
 * Drives the first step of rebinding an account's phone: the user proves control of the currently
 * bound phone before moving to the binding screen. Tapping the get-code button calls
 * doGetVerifycode, which asks AccountActions for a code and, on success, starts a countdown that
 * keeps the button disabled. Tapping Next sends the typed code to AccountActions.verifyPhoneCode,
 * and handleVerifyPhoneCallback opens BindPhoneViewController on success. The fields phoneNo and
 * phoneCode are shared state: the request callback fills phoneNo, Next fills phoneCode, and
 * handleVerifyPhoneCallback reads both into the bundle it forwards.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.Hashtable;

public class BindPhoneCheckPhoneViewController extends ViewController {

    /**
     * Set only when a code request succeeds with non-null data; otherwise it stays null and null
     * is what goes into the forwarded bundle.
     */
    private String phoneNo;
    /**
     * Captured when Next is clicked, so edits to the field while verification is in flight do not
     * change the code that is forwarded.
     */
    private String phoneCode;

    private ImageView imgClose;
    private TextView txtDes;
    private LinearLayout linBindedPhone;
    private TextView txtBindedPhone;
    private Button btnGetVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private Button btnNext;

    /**
     * Static, so it reaches the controller only through the handlerObj that CountdownHandler
     * passes to each callback.
     */
    private static class ResetPhoneVerifyCodeGettingHandler extends CountdownHandler<BindPhoneCheckPhoneViewController> {

        public ResetPhoneVerifyCodeGettingHandler(BindPhoneCheckPhoneViewController handlerObj) {
            super(handlerObj);
        }

        /**
         * Nothing to do here because doGetVerifycode has already disabled the button and set its
         * label before the countdown starts.
         */
        @Override
        protected void onStart(BindPhoneCheckPhoneViewController handlerObj) {

        }

        /**
         * After a successful request, this is the only path that re-enables the button and
         * restores the original get-code label.
         */
        @Override
        protected void onStop(BindPhoneCheckPhoneViewController handlerObj) {
            handlerObj.btnGetVerifycode.setText(ResourceHelper.getString(handlerObj.getContext(),
                    "bdp_account_bind_phone_check_phone_verifycode_get"));
            handlerObj.btnGetVerifycode.setEnabled(true);
        }

        @Override
        protected void onProcess(BindPhoneCheckPhoneViewController handlerObj, int count) {
            // Ends the countdown once count reaches 60, or earlier if the host activity is
            // finishing. Otherwise the reget text is used as a format with the remaining value;
            // for example, count 15 shows 45.
            if (count >= 60 || handlerObj.getActivity().isFinishing()) {
                stop();
            } else {
                handlerObj.btnGetVerifycode.setText(
                        handlerObj.getContext().getString(ResourceHelper.getString(handlerObj.getContext(),
                                "bdp_account_bind_phone_check_phone_verifycode_reget"), 60 - count));
            }
        }
    }

    public BindPhoneCheckPhoneViewController(ViewControllerManager manager) {
        super(manager);
    }

    /**
     * Inflates the layout and looks up each widget by resource name through ResourceHelper. These
     * fields must be assigned here because onInitView dereferences all of them.
     */
    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayout(getContext(), "bdp_view_controller_account_bind_phone_check_phone"), null);

        imgClose = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgClose"));
        txtDes = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtDes"));
        linBindedPhone = (LinearLayout) view.findViewById(ResourceHelper.getId(getContext(), "linBindedPhone"));
        txtBindedPhone = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtBindedPhone"));
        btnGetVerifycode = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnGetVerifycode"));
        edtVerifycode = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtVerifycode"));
        imgVerifycodeDel = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgVerifycodeDel"));
        btnNext = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnNext"));

        return view;
    }

    /**
     * Records the page-shown event and attaches every listener. It then calls checkInput so Next
     * starts disabled when the field is empty, and only after that hands off to the superclass.
     */
    @Override
    protected void onInitView(Activity activity, View contentView) {
        // ＢＩ＆统计：绑定手机第一步页面露出时
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("actionname", "bind_validation");
        BiRecorder.record("sdkvdetail", hashtable);
        StatRecorder.getInstance(getActivity()).record("bind_validation");

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ＢＩ＆统计：绑定手机第一步页面，点击关闭时
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "bind_validation_off");
                BiRecorder.record("sdkvdetail", hashtable);
                StatRecorder.getInstance(getActivity()).record("bind_validation_off");

                finishActivityFromController();
            }
        });

        btnGetVerifycode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ＢＩ＆统计：绑定手机第一步页面点击获取验证码时
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "bind_validation_send");
                BiRecorder.record("sdkvdetail", hashtable);
                StatRecorder.getInstance(getActivity()).record("bind_validation_send");

                doGetVerifycode();
            }
        });

        edtVerifycode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and is non-empty; the focus
                // listener below handles the other way this condition can change.
                imgVerifycodeDel.setVisibility(edtVerifycode.isFocused() && s.length() > 0 ? View.VISIBLE
                        : View.INVISIBLE);
                // Re-evaluates Next on every edit so its enabled state always matches whether the
                // field is empty.
                checkInput();
            }
        });

        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgVerifycodeDel.setVisibility(hasFocus && edtVerifycode.getText().length() > 0 ? View.VISIBLE
                        : View.INVISIBLE);
            }
        });

        imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which in turn hides this icon and
                // disables Next.
                edtVerifycode.setText("");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ＢＩ＆统计：绑定手机第一步页面点击下一步时
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "bind_validation_click");
                BiRecorder.record("sdkvdetail", hashtable);
                StatRecorder.getInstance(getActivity()).record("bind_validation_click");

                phoneCode = edtVerifycode.getText().toString();
                // Guards the click even though checkInput normally keeps Next disabled when the
                // field is empty.
                if (TextUtils.isEmpty(phoneCode)) {
                    ToastUtils.show(getContext(),
                            ResourceHelper.getString(getContext(), "bdp_error_empty_verifycode"));
                    edtVerifycode.requestFocus();
                    return;
                }

                // verify phone code
                if (AccountActions.verifyPhoneCode(getContext(), phoneCode, new ICallback<Void>() {

                    @Override
                    public void onCallback(int code, String message, Void data) {
                        handleVerifyPhoneCallback(code, message);
                    }
                })) {
                    loadStatusShow(ResourceHelper.getString(getContext(),
                            "bdp_dialog_loading_verify"));
                }
            }
        });

        checkInput();

        super.onInitView(activity, contentView);
    }

    /**
     * Requests a code for the bound phone. The button's enabled state and label reflect whether a
     * request is pending, counting down, or available again.
     */
    private void doGetVerifycode() {
        boolean applySuc = AccountActions.requestVerifyCode(getContext(), new ICallback<SecurityInfo>() {

            @Override
            public void onCallback(int code, String message, SecurityInfo data) {
                // A code of 0 means the code was sent. The countdown starts whether or not data is
                // present, but the bound phone replaces the description only when data is
                // non-null.
                if (code == 0) {
                    ToastUtils.show(getContext(), ResourceHelper.getString(getContext(),
                            "bdp_account_bind_phone_check_phone_sent_tip"));
                    new ResetPhoneVerifyCodeGettingHandler (BindPhoneCheckPhoneViewController.this).start();
                    if (data != null) {
                        phoneNo = data.getPhoneNo();
                        txtBindedPhone.setText(phoneNo);
                        linBindedPhone.setVisibility(View.VISIBLE);
                        txtDes.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the button is re-enabled and relabelled immediately so the user
                    // can retry without waiting for a countdown.
                    btnGetVerifycode.setEnabled(true);
                    btnGetVerifycode.setText(ResourceHelper.getString(getContext(),
                            "bdp_account_bind_phone_check_phone_verifycode_get"));
                    ToastUtils.show(getContext(), message);
                }
            }
        });

        // When the request starts, the button is locked with a "getting" label until the callback
        // runs. When it does not start, only the token-invalid toast appears and the button is
        // left unchanged.
        if (applySuc) {
            btnGetVerifycode.setEnabled(false);
            btnGetVerifycode.setText(ResourceHelper.getString(getContext(),
                    "bdp_account_bind_phone_check_phone_verifycode_getting"));
        } else {
            ToastUtils.show(getContext(), ResourceHelper.getString(getContext(),
                    "bdp_error_token_invalid"));
        }
    }

    /**
     * Enables Next exactly when the code field holds at least one character.
     */
    private void checkInput() {
        if (TextUtils.isEmpty(edtVerifycode.getText().toString())) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    /**
     * Hides the loading dialog first so it closes on both success and failure.
     */
    private void handleVerifyPhoneCallback(int code, String message) {
        loadStatusHide();
        if (code == 0) {
            // Reuses the bundle this screen received, so its existing keys reach the next screen
            // together with the binding type and the old phone number and code.
            Bundle bundle = getBundle();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(BindPhoneViewController.BUNDLE_KEY_BINDING_TYPE, BindPhoneViewController.BINDING_TYPE_BY_PHONE);
            bundle.putString(BindPhoneViewController.BUNDLE_KEY_OLD_PHONE_NO, phoneNo);
            bundle.putString(BindPhoneViewController.BUNDLE_KEY_OLD_PHONE_CODE, phoneCode);
            // Pushes the binding screen through the same ViewControllerManager, which carries the
            // verified old phone details forward.
            showNextFromController(new BindPhoneViewController(getViewControllerManager()), bundle);
        } else {
            ToastUtils.show(getContext(), message);
        }
    }
}
