/*
 * Builds and drives a sign-up screen where the user enters an account name, a password and, when
 * its row is visible, a captcha code. The constructor inflates the layout through ResourceHelper
 * ids and wires listeners, and every text change runs checkInput, which enables the register
 * button only for complete input. Pressing register runs an ActionTask through AccountActions,
 * whose execute step calls quickUserReg, and that reports success back through the host
 * controller's finish result. The host ViewController supplies context, activity, the loading
 * overlay and closing, while screen state lives in the view fields, the password-visibility flag
 * and the cached agreement link.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.utils.StatEvent;

/**
 * 用户名注册界面
 */
public class RegisterBridetraByUsernameNewViewController implements View.OnTouchListener {

    /**
     * Host controller; every Context, Activity, loading overlay, soft-input hiding and closing of
     * the screen goes through it.
     */
    private ViewController vc;

    /**
     * Inflated layout root, set by initView and handed out by getView.
     */
    private View rootView;

    private ImageView imgClose;

    private EditText edtAccount;
    private ImageView imgAccountDel;

    private EditText edtPass;
    private ImageView imgPassDel;

    private ImageView imgPasswordShow;

    /**
     * Row holding the captcha controls; checkInput requires a code only while this row is VISIBLE.
     */
    private LinearLayout linVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeLoading;

    private ImageView imgChangeVerifycode;

    private Button btnRegister;

    private TextView txtBack;
    private TextView txtAgreement;

    private boolean isBaiduChannel;

    /**
     * Starts true, so the first toggle click switches the field to hidden password input whatever
     * input type the layout set.
     */
    private boolean isPasswordShow = true;

    /**
     * Building the controller inflates and wires the whole view at once, so vc must already return
     * a usable Context.
     */
    public RegisterBridetraByUsernameNewViewController(ViewController vc, boolean isBaiduChannel) {
        this.vc = vc;
        this.isBaiduChannel = isBaiduChannel;
        initView();
    }

    private void initView() {
        final Context context = vc.getContext();
        // Inflated with a null parent, so the layout is not attached here; the caller places the
        // view returned by getView.
        rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "bdp_view_controller_account_register_bridetra_username_new"), null);

        txtBack = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtBack"));
        imgClose = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgClose"));

        edtAccount = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtAccount"));
        imgAccountDel = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgAccountDel"));

        edtPass = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPass"));
        imgPassDel = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPassDel"));

        imgPasswordShow = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPasswordShow"));

        linVerifycode = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linVerifycode"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        imgVerifycode = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycode"));
        imgVerifycodeLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeLoading"));

        imgChangeVerifycode = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeVerifycode"));

        btnRegister = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnRegister"));

        txtAgreement = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtAgreement"));

        // Listeners are attached only after every lookup above, since initContent dereferences all
        // these fields.
        initContent();
    }

    private void initContent() {

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an analytics tag first, then closes the host activity through the
                // controller.
                TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(82));
                vc.finishActivityFromController();
            }
        });

        // The shared onTouch returns false, so touches still reach the field's default handling.
        edtAccount.setOnTouchListener(this);
        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field is focused and non-empty; typing one
                // character into the focused field shows it, deleting it hides it again. The
                // re-check then updates the register button.
                imgAccountDel.setVisibility((edtAccount.isFocused() && editable.length() > 0) ? View.VISIBLE : View.GONE);
                checkInput();
            }
        });
        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the text watcher on focus changes, so the icon hides when focus moves
                // away even if text remains.
                imgAccountDel.setVisibility((hasFocus && edtAccount.getText().length() > 0) ? View.VISIBLE : View.GONE);
            }
        });
        imgAccountDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the icon and disables the
                // register button through checkInput.
                edtAccount.setText("");
            }
        });

        edtPass.setOnTouchListener(this);
        edtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same visibility rule as the account field, and each password edit re-checks the
                // six-character minimum.
                imgPassDel.setVisibility((edtPass.isFocused() && editable.length() > 0) ? View.VISIBLE : View.GONE);
                checkInput();
            }
        });
        edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgPassDel.setVisibility((hasFocus && edtPass.getText().length() > 0) ? View.VISIBLE : View.GONE);
            }
        });
        // Any editor action hides the keyboard; returning true consumes the action so its default
        // handling, such as moving focus, does not run.
        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                vc.getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        imgPassDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPass.setText("");
            }
        });

        imgPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(101));
                // The flag holds the current mode, so a true value means the field is shown and
                // this click hides it.
                if (isPasswordShow) {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordShow = false;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(vc.getContext(), "bdp_account_icon_pwd_hidden"));
                } else {
                    // Visible mode sets the text class with the visible-password variation.
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordShow = true;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(vc.getContext(), "bdp_account_icon_pwd_shown"));
                }
                // Switching to a password input type can change the field to a monospace typeface,
                // so sans-serif is set again after either change to keep the font the same in both
                // modes.
                edtPass.setTypeface(Typeface.SANS_SERIF);
            }
        });

        edtVerifycode.setOnTouchListener(this);
        edtVerifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same clear-icon rule; because checkInput reads this field only while the captcha
                // row is visible, edits here affect the button only in that case.
                imgVerifycodeDel.setVisibility((edtVerifycode.isFocused() && editable.length() > 0) ? View.VISIBLE : View.GONE);
                checkInput();
            }
        });
        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgVerifycodeDel.setVisibility((hasFocus && edtVerifycode.getText().length() > 0) ? View.VISIBLE : View.GONE);
            }
        });
        imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtVerifycode.setText("");
            }
        });

        // The refresh icon fetches a new captcha; nothing is requested when the account service
        // holds no captcha key.
        imgChangeVerifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getTag(97));
                loadCaptchaImage();
            }
        });

        btnRegister.setOnTouchListener(this);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the six-character password minimum is enforced
                // by checkInput keeping the button disabled.
                String account = edtAccount.getEditableText().toString();
                String password = edtPass.getEditableText().toString();
                Context context;
                int errorMsgId;
                if (!TextUtils.isEmpty(account)) {
                    if (!TextUtils.isEmpty(password)) {
                        StatRecorder.getInstance(vc.getActivity()).onEvent("register_bridetra_click");
                        // 快速注册
                        ActionTask actionTask = new ActionTask(vc.getContext()) {
                            // If the pre-action step fails, its message is shown and the overlay
                            // shown below is removed.
                            @Override
                            protected void onPreActionFail(final Context context, int resultCode, String resultMsg) {
                                ToastUtils.show(context, resultMsg);
                                vc.loadStatusHide();
                            }

                            @Override
                            protected void execute(Context context) {
                                // quickUserReg shows its own loading state and hides it again in
                                // its callback. The earlier loading state is hidden just before
                                // the request is started.
                                vc.loadStatusHide();
                                quickUserReg();
                            }
                        };
                        // The overlay is shown before the task starts so it covers the whole
                        // pre-action phase; both the fail path and execute hide it.
                        vc.loadStatusShow(null);
                        AccountActions.executeAction(vc.getContext(), actionTask);
                        // Returning here skips the shared error toast below, which is reached only
                        // from the two empty-field branches.
                        return;
                    } else {
                        context = vc.getContext();
                        errorMsgId = ResourceHelper.getStringId(vc.getContext(), "bdp_error_empty_password");
                    }
                } else {
                    context = vc.getContext();
                    errorMsgId = ResourceHelper.getStringId(vc.getContext(), "bdp_error_empty_username");
                }
                // The account check runs first, so when both fields are empty only the
                // empty-username message appears; an empty password with a filled account gives
                // the password message.
                ToastUtils.show(context, errorMsgId);
            }
        });

        txtAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getTag(68));
                // Once fetched, the link is kept in agreementUrl and later clicks open it without
                // another request.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebActivity.show(vc.getContext(), null, agreementUrl);
                } else {
                    AccountActions.requestAgreementUrl(vc.getContext(), new ICallback<String>() {
                        @Override
                        public void onCallback(int resultCode, String resultMsg, String data) {
                            // A failed request or empty data falls back to the fixed link; that
                            // fallback is cached too, so later clicks do not retry the request.
                            if (resultCode == 0 && !TextUtils.isEmpty(data)) {
                                agreementUrl = data;
                            } else {
                                agreementUrl = URL_BAIDU_AGREEMENT;
                            }
                            WebActivity.show(vc.getContext(), null, agreementUrl);
                        }
                    });
                }
            }
        });

        checkInput();
    }

    /**
     * Fallback agreement link used when the agreement request fails or returns nothing.
     */
    private static final String URL_BAIDU_AGREEMENT = "http://wappass.baidu.com/passport/agreement";
    private String agreementUrl;

    /**
     * Reads the fields when the task executes, not at click time, so edits made while the
     * pre-action ran are included.
     */
    private void quickUserReg() {
        String account = edtAccount.getEditableText().toString();
        // Only the account name goes through AccountNameUtils.normalize; the password and code are
        // sent as typed, and the code is sent even when empty.
        String tmpAccount = AccountNameUtils.normalize(account);
        String password = edtPass.getEditableText().toString();
        String verifycode = edtVerifycode.getEditableText().toString();
        // This loading text replaces the generic overlay hidden in execute just before this call.
        this.vc.loadStatusShow(ResourceHelper.getStringId(this.vc.getContext(), "bdp_dialog_loading_login"));
        AccountActions.quickRegister(this.vc.getContext(), tmpAccount, password, verifycode,
                new ICallback<Object>() {
                    @Override
                    public void onCallback(int resultCode, String resultMsg, Object data) {
                        // The overlay is hidden first on every outcome so no branch leaves it
                        // showing.
                        vc.loadStatusHide();
                        if (resultCode == 0) {
                            StatRecorder.getInstance(vc.getActivity()).onEvent("register_bridetra_success");
                            StatRecorder.getInstance(vc.getActivity()).onEvent("register_success");
                            // Success hands result code 0 and the login string to the controller
                            // as the result delivered when the activity finishes; this method does
                            // not close the screen itself.
                            vc.setFinishActivityCallbackResult(0, vc.getContext().getString(ResourceHelper.getStringId(vc.getContext(), "bdp_passport_login")), null);
                        } else if (resultCode == 95) {
                            // Result code 95 is passed with its message to
                            // AccountForbiddenProcessor; the callback given is empty, so nothing
                            // further happens here afterwards.
                            AccountForbiddenProcessor.process(vc.getActivity(), resultMsg, new ForbiddenCallback() {
                                @Override
                                public void onCallback() {
                                }
                            });
                        } else {
                            // Any other code shows the returned message as a toast and leaves the
                            // typed input in place.
                            ToastUtils.show(vc.getContext(), resultMsg);
                        }
                    }
                });
    }

    private void loadCaptchaImage() {
        // Without a captcha key no request is made and the current image stays.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                    // decodeByteArray returns null for bytes it cannot decode, which clears the
                    // image view.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0,
                            result.captchaImage.length);
                    imgVerifycode.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    // Failure is only logged; onFinish still restores the image view.
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // Starting a fetch shows the spinner and clears the typed code; the cleared
                    // text runs checkInput through the watcher, so the button disables while the
                    // row is visible.
                    setVerifyCodeLoading(true);
                    edtVerifycode.setText("");
                }

                @Override
                public void onFinish() {
                    setVerifyCodeLoading(false);
                }
            });
        }
    }

    /**
     * Called after every text change and once during setup; it disables first and re-enables only
     * when all checks pass.
     */
    private void checkInput() {
        String account = edtAccount.getEditableText().toString();
        String password = edtPass.getEditableText().toString();
        // This local holds the captcha text and shadows the controller field vc inside the method.
        String vc = edtVerifycode.getEditableText().toString();
        btnRegister.setEnabled(false);
        if (TextUtils.isEmpty(account)) {
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            return;
        }
        // A hidden or gone captcha row makes the code optional.
        if (linVerifycode.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(vc)) {
                return;
            }
        }
        // The button is disabled first and only enabled here. An early return leaves it disabled.
        // Needs a non-empty account, a password of at least 6 characters, and a code
        // when the code row is visible (for example "abc12" with five characters returns early).
        btnRegister.setEnabled(true);
    }

    private void setVerifyCodeVisibility(boolean visibility) {
        linVerifycode.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps both views' space, so the row does not shift while the
     * spinner swaps in. The loading view's background must be an AnimationDrawable for the start
     * and stop calls.
     */
    private void setVerifyCodeLoading(boolean loading) {
        if (loading) {
            imgVerifycode.setVisibility(View.INVISIBLE);
            imgVerifycodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) imgVerifycodeLoading.getBackground()).start();
        } else {
            imgVerifycode.setVisibility(View.VISIBLE);
            imgVerifycodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) imgVerifycodeLoading.getBackground()).stop();
        }
    }

    private boolean opStatRequired = true;

    protected void opStat(StatEvent event) {
        if (opStatRequired) {
            opStatRequired = false;
        }
    }


    /**
     * The constructor already builds the view, so this normally returns the same instance;
     * initView runs again only if rootView is null.
     */
    public View getView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    /**
     * Returns false for every view, so this listener never consumes a touch and normal focus,
     * typing and click handling continue.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
