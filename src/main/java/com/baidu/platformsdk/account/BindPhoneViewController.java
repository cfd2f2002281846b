/*
 * Runs one screen that binds a phone number to the account in one of three modes, chosen by the
 * int stored under BUNDLE_KEY_BINDING_TYPE: plain, backed by an email code, or backed by the old
 * phone's number and code. onCreateView must run first to look up the views, onInitView then wires
 * every listener to those fields, and onResume reads the mode and codes from the bundle and
 * retitles the screen. The get-code button sends a mode-specific code request and, on success,
 * starts the countdown handler that keeps the button disabled. Submit sends a mode-specific bind
 * request whose result goes to handleBindCallback, which opens the success screen.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DisplayNameUtils;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.Hashtable;

public class BindPhoneViewController extends ViewController {
    /**
     * Mode values stored in the bundle under BUNDLE_KEY_BINDING_TYPE; the remaining keys hold the
     * codes that modes 1 and 2 pass on to the account requests.
     */
    public static final int BINDING_TYPE_BY_EMAIL = 1;
    public static final int BINDING_TYPE_BY_PHONE = 2;
    public static final int BINDING_TYPE_NORMAL = 0;
    public static final String BUNDLE_KEY_BINDING_TYPE = "bundle_key_binding_type";
    public static final String BUNDLE_KEY_EMAIL_CODE = "bundle_key_email_code";
    public static final String BUNDLE_KEY_OLD_PHONE_CODE = "bundle_key_old_phone_code";
    public static final String BUNDLE_KEY_OLD_PHONE_NO = "bundle_key_old_phone_no";
    /**
     * Starts as the int default 0, so the screen acts in plain mode until onResume reads a bundle.
     */
    private int bindingType;
    private Button btnGetVerifycode;
    private Button btnSubmit;
    /**
     * Null until the first successful code request; each success replaces it with a new handler.
     */
    private ResetPhoneVerifyCodeGettingHandler codeGettingHandler;
    private EditText edtPhoneNo;
    private EditText edtVerifycode;
    /**
     * Passed on only in email mode, to both the code request and the bind request.
     */
    private String emailCode;
    private ImageView imgClose;
    private ImageView imgPhoneNoDel;
    private ImageView imgVerifycodeDel;
    /**
     * Passed on only in old-phone mode, to both the code request and the bind request.
     */
    private String oldPhoneCode;
    /**
     * Unlike oldPhoneCode, this is sent only with the bind request and never with the code
     * request.
     */
    private String oldPhoneNo;
    private TextView txtBack;
    private TextView txtNewTip;
    private TextView txtSentTip;
    private TextView txtTip;
    private TextView txtTitle;

    public BindPhoneViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Views are looked up by resource name at run time, so each name here must match an id in
        // the inflated layout or the field ends up null.
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(getContext(), "bdp_view_controller_account_bind_phone"), null);
        this.txtTitle = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtTitle"));
        this.txtBack = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtBack"));
        this.imgClose = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgClose"));
        this.txtTip = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtTip"));
        this.edtPhoneNo = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtPhoneNo"));
        this.imgPhoneNoDel = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgPhoneNoDel"));
        this.btnGetVerifycode = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnGetVerifycode"));
        this.txtSentTip = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtSentTip"));
        this.edtVerifycode = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtVerifycode"));
        this.imgVerifycodeDel = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgVerifycodeDel"));
        this.btnSubmit = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnSubmit"));
        this.txtNewTip = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtNewTip"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // Each visit is recorded in both recorders under the same action name; the click handlers
        // below repeat this pattern with their own names.
        Hashtable<String, String> hashtable = new Hashtable<>();
        hashtable.put("actionname", "bind_phone");
        BiRecorder.recordEvent("sdkvdetail", hashtable);
        StatRecorder.getInstance(getActivity()).onEvent("bind_phone");
        // INVISIBLE rather than GONE keeps the back text's space in the layout when there is
        // nothing to go back to.
        if (canGoBack()) {
            this.txtBack.setVisibility(View.VISIBLE);
            this.txtBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindPhoneViewController.this.showPrevious(null);
                }
            });
        } else {
            this.txtBack.setVisibility(View.INVISIBLE);
        }
        this.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hashtable<String, String> hashtable = new Hashtable<>();
                hashtable.put("actionname", "bind_phone_off");
                BiRecorder.recordEvent("sdkvdetail", hashtable);
                StatRecorder.getInstance(BindPhoneViewController.this.getActivity()).onEvent("bind_phone_off");
                // Closing ends the whole activity, not just this controller.
                BindPhoneViewController.this.finishActivityFromController();
            }
        });
        this.edtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field has focus and holds text; the focus
                // listener below applies the same rule when focus moves.
                if (BindPhoneViewController.this.edtPhoneNo.isFocused() && editable.length() > 0) {
                    BindPhoneViewController.this.imgPhoneNoDel.setVisibility(View.VISIBLE);
                } else {
                    BindPhoneViewController.this.imgPhoneNoDel.setVisibility(View.INVISIBLE);
                }
                // Changing the number re-checks the submit button and stops a running countdown,
                // which re-enables the get-code button so a code can be asked for the new number.
                BindPhoneViewController.this.checkInput();
                if (BindPhoneViewController.this.codeGettingHandler != null && BindPhoneViewController.this.codeGettingHandler.isRunning()) {
                    BindPhoneViewController.this.codeGettingHandler.stop();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.edtPhoneNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && BindPhoneViewController.this.edtPhoneNo.getText().length() > 0) {
                    BindPhoneViewController.this.imgPhoneNoDel.setVisibility(View.VISIBLE);
                } else {
                    BindPhoneViewController.this.imgPhoneNoDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.edtPhoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action only hides the keyboard; returning true consumes it, so the
                // IME does not move focus on its own.
                BindPhoneViewController.this.getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        this.imgPhoneNoDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which hides the icon, disables submit
                // and stops any countdown.
                BindPhoneViewController.this.edtPhoneNo.setText("");
            }
        });
        this.btnGetVerifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hashtable<String, String> hashtable = new Hashtable<>();
                hashtable.put("actionname", "bind_phone_send");
                BiRecorder.recordEvent("sdkvdetail", hashtable);
                StatRecorder.getInstance(BindPhoneViewController.this.getActivity()).onEvent("bind_phone_send");
                String phoneNo = BindPhoneViewController.this.edtPhoneNo.getText().toString();
                // An empty number gets a toast and focus and sends no request, so the button stays
                // enabled.
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtils.show(BindPhoneViewController.this.getContext(), ResourceHelper.getStringId(BindPhoneViewController.this.getContext(), "bdp_error_empty_phone_no"));
                    BindPhoneViewController.this.edtPhoneNo.requestFocus();
                    return;
                }
                boolean requested;
                ICallback iCallback = new ICallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void extraData) {
                        // Result 0 shows the sent tip and starts a new countdown; any other code
                        // re-enables the button with its normal label and toasts the server's
                        // message.
                        if (resultCode == 0) {
                            BindPhoneViewController.this.txtSentTip.setVisibility(View.VISIBLE);
                            BindPhoneViewController.this.codeGettingHandler = new ResetPhoneVerifyCodeGettingHandler(BindPhoneViewController.this);
                            BindPhoneViewController.this.codeGettingHandler.start();
                            return;
                        }
                        BindPhoneViewController.this.btnGetVerifycode.setEnabled(true);
                        BindPhoneViewController.this.btnGetVerifycode.setText(ResourceHelper.getStringId(BindPhoneViewController.this.getContext(), "bdp_account_bind_phone_verifycode_get"));
                        ToastUtils.show(BindPhoneViewController.this.getContext(), resultDesc);
                    }
                };
                // Email mode adds emailCode and old-phone mode adds oldPhoneCode; any other mode
                // value sends nothing and falls to the token-invalid toast.
                switch (BindPhoneViewController.this.bindingType) {
                    case BINDING_TYPE_NORMAL:
                        requested = AccountActions.requestBindPhoneVerifyCode(BindPhoneViewController.this.getContext(), phoneNo, iCallback);
                        break;
                    case BINDING_TYPE_BY_EMAIL:
                        requested = AccountActions.requestBindPhoneVerifyCodeByEmail(BindPhoneViewController.this.getContext(), phoneNo, BindPhoneViewController.this.emailCode, iCallback);
                        break;
                    case BINDING_TYPE_BY_PHONE:
                        requested = AccountActions.requestBindPhoneVerifyCodeByOldPhone(BindPhoneViewController.this.getContext(), phoneNo, BindPhoneViewController.this.oldPhoneCode, iCallback);
                        break;
                    default:
                        requested = false;
                        break;
                }
                // While a request is out, the button is disabled and shows the getting label until
                // the callback restores or counts it down. If no request was sent, the button is
                // left as it is.
                if (requested) {
                    BindPhoneViewController.this.btnGetVerifycode.setEnabled(false);
                    BindPhoneViewController.this.btnGetVerifycode.setText(ResourceHelper.getStringId(BindPhoneViewController.this.getContext(), "bdp_account_bind_phone_verifycode_getting"));
                } else {
                    ToastUtils.show(BindPhoneViewController.this.getContext(), ResourceHelper.getStringId(BindPhoneViewController.this.getContext(), "bdp_error_token_invalid"));
                }
            }
        });
        this.edtVerifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (BindPhoneViewController.this.edtVerifycode.isFocused() && editable.length() > 0) {
                    BindPhoneViewController.this.imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    BindPhoneViewController.this.imgVerifycodeDel.setVisibility(View.INVISIBLE);
                }
                BindPhoneViewController.this.checkInput();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && BindPhoneViewController.this.edtVerifycode.getText().length() > 0) {
                    BindPhoneViewController.this.imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    BindPhoneViewController.this.imgVerifycodeDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BindPhoneViewController.this.edtVerifycode.setText("");
            }
        });
        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hashtable<String, String> hashtable = new Hashtable<>();
                hashtable.put("actionname", "bind_login_phone_click");
                BiRecorder.recordEvent("sdkvdetail", hashtable);
                StatRecorder.getInstance(BindPhoneViewController.this.getActivity()).onEvent("bind_login_phone_click");
                // Final so the callback reports the number that was submitted, even if the field
                // is edited while the request is out.
                final String phoneNo = BindPhoneViewController.this.edtPhoneNo.getText().toString();
                String verifyCode = BindPhoneViewController.this.edtVerifycode.getText().toString();
                ICallback iCallback = new ICallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void extraData) {
                        BindPhoneViewController.this.handleBindCallback(resultCode, resultDesc, phoneNo);
                    }
                };
                boolean requested;
                switch (BindPhoneViewController.this.bindingType) {
                    case BINDING_TYPE_NORMAL:
                        requested = AccountActions.bindPhone(BindPhoneViewController.this.getContext(), phoneNo, verifyCode, iCallback);
                        break;
                    case BINDING_TYPE_BY_EMAIL:
                        requested = AccountActions.bindPhoneByEmail(BindPhoneViewController.this.getContext(), phoneNo, verifyCode, BindPhoneViewController.this.emailCode, iCallback);
                        break;
                    case BINDING_TYPE_BY_PHONE:
                        // Old-phone mode is the only one that sends both the old number and its
                        // code.
                        requested = AccountActions.bindPhoneByOldPhone(BindPhoneViewController.this.getContext(), phoneNo, verifyCode, BindPhoneViewController.this.oldPhoneNo, BindPhoneViewController.this.oldPhoneCode, iCallback);
                        break;
                    default:
                        requested = false;
                        break;
                }
                // The loading status is hidden again in handleBindCallback; when no request was
                // sent, nothing is shown.
                if (requested) {
                    BindPhoneViewController.this.loadStatusShow(ResourceHelper.getStringId(BindPhoneViewController.this.getContext(), "bdp_dialog_loading_bind"));
                }
            }
        });
        // Sets the submit state for the fields' current text, since the watchers only run after an
        // edit.
        checkInput();
        super.onInitView(activity, view);
    }

    @Override
    protected void onResume(boolean shown, Bundle bundle) {
        // Mode and codes are read only when shown is true and a bundle is given; otherwise the earlier
        // values are kept. Missing keys give mode 0 and null codes.
        if (shown && bundle != null) {
            this.bindingType = bundle.getInt(BUNDLE_KEY_BINDING_TYPE, BINDING_TYPE_NORMAL);
            this.emailCode = bundle.getString(BUNDLE_KEY_EMAIL_CODE);
            this.oldPhoneNo = bundle.getString(BUNDLE_KEY_OLD_PHONE_NO);
            this.oldPhoneCode = bundle.getString(BUNDLE_KEY_OLD_PHONE_CODE);
            switch (this.bindingType) {
                case BINDING_TYPE_NORMAL:
                    this.txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_bind_phone_title"));
                    this.txtTip.setVisibility(View.VISIBLE);
                    this.txtNewTip.setVisibility(View.GONE);
                    break;
                case BINDING_TYPE_BY_EMAIL:
                    this.txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_bind_phone_title"));
                    this.txtTip.setVisibility(View.VISIBLE);
                    this.txtNewTip.setVisibility(View.GONE);
                    break;
                case BINDING_TYPE_BY_PHONE:
                    this.txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_bind_phone_new_title"));
                    this.txtTip.setVisibility(View.GONE);
                    this.txtNewTip.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // The base call runs in every case, whether or not the mode was re-read.
        super.onResume(shown, bundle);
    }

    /**
     * Handles the bind result. phoneNo is the phone number that was submitted, captured when submit
     * was pressed. On a non-zero code the message resultDesc is toasted and the screen stays as it is.
     */
    private void handleBindCallback(int resultCode, String resultDesc, String phoneNo) {
        // The loading status is hidden for both success and failure.
        loadStatusHide();
        if (resultCode == 0) {
            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("actionname", "bind_success");
            BiRecorder.recordEvent("sdkvdetail", hashtable);
            StatRecorder.getInstance(getActivity()).onEvent("bind_success");
            String titleName;
            String tipName;
            String remarkName;
            // Only mode 2 uses the new title and check-phone texts; modes 0 and 1 and any unknown
            // value share the plain texts.
            switch (this.bindingType) {
                case 0:
                    titleName = "bdp_account_bind_phone_title";
                    tipName = "bdp_account_bind_phone_success_tip";
                    remarkName = "bdp_account_bind_phone_success_remark";
                    break;
                case 1:
                    titleName = "bdp_account_bind_phone_title";
                    tipName = "bdp_account_bind_phone_success_tip";
                    remarkName = "bdp_account_bind_phone_success_remark";
                    break;
                case 2:
                    titleName = "bdp_account_bind_phone_new_title";
                    tipName = "bdp_account_bind_phone_check_phone_success_tip";
                    remarkName = "bdp_account_bind_phone_check_phone_success_remark";
                    break;
                default:
                    titleName = "bdp_account_bind_phone_title";
                    tipName = "bdp_account_bind_phone_success_tip";
                    remarkName = "bdp_account_bind_phone_success_remark";
                    break;
            }
            // The success values are added to the controller's existing bundle if there is one, so
            // its other keys go along to the success screen.
            Bundle bundle = getBundle();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("bundle_key_title", getContext().getString(ResourceHelper.getStringId(getContext(), titleName)));
            // The number is shown in formatted form only when DisplayNameUtils says it should be;
            // otherwise it is shown as typed.
            bundle.putString("bundle_key_account", DisplayNameUtils.shouldFormat(phoneNo) ? DisplayNameUtils.format(phoneNo) : phoneNo);
            bundle.putString("bundle_key_tip", getContext().getString(ResourceHelper.getStringId(getContext(), tipName)));
            bundle.putString("bundle_key_remark", getContext().getString(ResourceHelper.getStringId(getContext(), remarkName)));
            // The success screen replaces this one without being stacked, and the activity result
            // is then set to code 0 with the success text.
            showNextWithoutStackFromController(new SuccessTipViewController(getViewControllerManager()), bundle);
            setActivityCallbackResult(0, ResUtil.getString(getContext(), "bdp_success"), null);
            return;
        }
        ToastUtils.show(getContext(), resultDesc);
    }

    /**
     * Submit is enabled only when both fields hold text. For example, a filled number with an
     * empty code leaves it disabled, and typing one code character enables it.
     */
    private void checkInput() {
        String phoneNo = this.edtPhoneNo.getText().toString();
        String verifyCode = this.edtVerifycode.getText().toString();
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(verifyCode)) {
            this.btnSubmit.setEnabled(false);
        } else {
            this.btnSubmit.setEnabled(true);
        }
    }

    /**
     * Counts down 60 seconds on the "get verify code" button after a code was sent.
     */
    private static class ResetPhoneVerifyCodeGettingHandler extends CountdownHandler<BindPhoneViewController> {
        /**
         * Holds the controller it updates and passes it to each of the hooks below.
         */
        public ResetPhoneVerifyCodeGettingHandler(BindPhoneViewController controller) {
            super(controller);
        }

        @Override
        protected void onProcess(BindPhoneViewController controller, int count) {
            // count is the number of elapsed ticks and the button shows 60 - count: count = 0 shows 60 and count =
            // 59 shows 1. At count = 60, or once the activity is finishing, stop() runs onStop, which
            // restores the button.
            if (count < 60 && !controller.getActivity().isFinishing()) {
                // The reget string takes one format argument, the seconds left: count = 10 shows
                // 50.
                controller.btnGetVerifycode.setText(controller.getContext()
                        .getString(ResourceHelper.getStringId(controller.getContext(), "bdp_account_bind_phone_verifycode_reget"),
                                Integer.valueOf(60 - count)));
                return;
            }
            stop();
        }

        @Override
        protected void onStop(BindPhoneViewController controller) {
            // Undoes the get-code click state: normal label, enabled again, and the sent tip
            // hidden with GONE where success had made it VISIBLE.
            controller.btnGetVerifycode.setText(ResourceHelper.getStringId(controller.getContext(), "bdp_account_bind_phone_verifycode_get"));
            controller.btnGetVerifycode.setEnabled(true);
            controller.txtSentTip.setVisibility(View.GONE);
        }

        @Override
        protected void onStart(BindPhoneViewController controller) {
        }
    }
}
