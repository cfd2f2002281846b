/*
 * Drives a phone-number login form that signs the user in with an SMS verification code, with an
 * optional image captcha in front of the code request. The constructor inflates the layout and
 * points each clickable widget at this object, so onClick picks the action by comparing the
 * clicked view against the widget fields. Tapping the code button records analytics, then goes
 * through the ActionListener to sendVerifyCode. When that request succeeds,
 * ResetVerifyCodeGettingHandler runs a countdown on the button that stops once the count reaches
 * 60. Tapping the login button checks both fields, calls AccountActions.loginByPhone and on
 * success passes result 0 to setFinishActivityCallbackResult. The host controller can show or hide
 * the captcha row, and the two link texts hand control back to it to switch login modes.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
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
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;

import java.util.Hashtable;

/**
 * Registered as the one click listener for the clickable widgets of the form; onClick does the
 * dispatch.
 */
public class LoginDKPhoneNewController implements View.OnClickListener {

    /**
     * Host controller that supplies the context, the activity, the loading status and the
     * finish-result call. It is cast to LoginBaiduViewNewControllerFt when the user switches login
     * modes.
     */
    private ViewController viewController;
    private Context context;

    private View contentView;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private ImageView phoneDeleteIcon;
    private ImageView verifyCodeDeleteIcon;
    private Button verifyCodeButton;
    private Button registerButton;
    private TextView dukuLoginText, otherLoginText;
    /**
     * Runs the countdown on the code button. It is created after the views exist because its hooks
     * write to verifyCodeButton.
     */
    private ResetVerifyCodeGettingHandler resetVerifyCodeHandler;

    // 图片验证码
    private LinearLayout captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaDeleteIcon;
    /**
     * Shows the decoded bitmap from loadCaptcha. It is hidden while the loading animation in
     * captchaLoadingImage runs.
     */
    private ImageView captchaImage;
    private ImageView captchaLoadingImage;
    private ImageView changeCaptchaIcon;

    /**
     * Indirection for the send-code click; the instance built in initViews forwards
     * actionVerifycode to sendVerifyCode.
     */
    private ActionListener actionListener;

    /**
     * Callbacks a form action can raise; only actionVerifycode has a body in the instance built
     * here.
     */
    public interface ActionListener {
        void actionVerifycode(String phone, String captchaCode);

        void actionValid(String pname, String password);

        void actionClose();
    }

    private boolean initialFlag;

    /**
     * Builds the whole view hierarchy right away, so getView normally returns the layout that is
     * already inflated.
     */
    public LoginDKPhoneNewController(ViewController viewController, boolean initialFlag) {
        super();
        this.viewController = viewController;
        this.initialFlag = initialFlag;
        initViews();
    }

    /**
     * Inflates the layout by resource name and looks up each widget by its id name through
     * ResourceHelper. bindListeners must run after these lookups because it dereferences every
     * widget field.
     */
    protected void initViews() {
        context = viewController.getContext();
        contentView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "bdp_view_controller_account_phonelogin_dk_new"), null);
        phoneEdit = (EditText) contentView.findViewById(ResourceHelper.getViewId(context, "edtPhone"));
        phoneDeleteIcon = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgPhoneDel"));
        verifyCodeEdit = (EditText) contentView.findViewById(ResourceHelper.getViewId(context, "edtVerifycode"));
        verifyCodeDeleteIcon = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgVerifycodeDel"));
        verifyCodeButton = (Button) contentView.findViewById(ResourceHelper.getViewId(context, "btnGetVerifycode"));
        registerButton = (Button) contentView.findViewById(ResourceHelper.getViewId(context, "btnReg"));
        dukuLoginText = (TextView) contentView.findViewById(ResourceHelper.getViewId(context, "tv_duku_login"));
        captchaLayout = (LinearLayout) contentView.findViewById(ResourceHelper.getViewId(context, "linCaptcha"));
        captchaEdit = (EditText) contentView.findViewById(ResourceHelper.getViewId(context, "edtCaptcha"));
        captchaDeleteIcon = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgCaptcha"));
        captchaLoadingImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgCaptchaLoading"));
        changeCaptchaIcon = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgChangeCaptcha"));
        otherLoginText = (TextView) contentView.findViewById(ResourceHelper.getViewId(context, "tv_other_login"));

        bindListeners();

        resetVerifyCodeHandler = new ResetVerifyCodeGettingHandler(viewController);

        // Clicks on the code button reach sendVerifyCode through this listener rather than by a
        // direct call.
        actionListener = new ActionListener() {
            @Override
            public void actionVerifycode(final String phone, final String verifycode) {
                sendVerifyCode(phone, verifycode);
            }

            @Override
            public void actionValid(String pname, String password) {

            }

            @Override
            public void actionClose() {
            }
        };
    }

    /**
     * Adapts the start, tick and stop hooks of CountdownHandler to the code button. Each hook
     * casts its argument to ViewController, so the argument CountdownHandler delivers must be one.
     */
    private class ResetVerifyCodeGettingHandler extends CountdownHandler {

        public ResetVerifyCodeGettingHandler(ViewController viewController) {
            super(viewController);
        }

        @Override
        protected void onStart(Object arg) {
            showVerifyCodeGetting((ViewController) arg);
        }

        @Override
        protected void onProcess(Object arg, int countTime) {
            updateCountdown((ViewController) arg, countTime);
        }

        @Override
        protected void onStop(Object arg) {
            showVerifyCodeReget((ViewController) arg);
        }

        /**
         * Shows the getting-code text formatted with 60 and disables the button, so no second
         * request can be sent while the count runs.
         */
        protected void showVerifyCodeGetting(ViewController viewController) {
            verifyCodeButton.setText(viewController.getContext().getString(
                    ResourceHelper.getStringId(viewController.getContext(),
                            "bdp_account_phonereg_verifycode_getting"), 60));
            verifyCodeButton.setEnabled(false);
        }

        /**
         * Shows the remaining count as 60 minus countTime; for example, countTime 15 displays 45.
         * At countTime 60 or above, or once the activity is finishing, it calls stop() instead of
         * touching the text.
         */
        protected void updateCountdown(ViewController viewController, int countTime) {
            if (countTime < 60 && !viewController.getActivity().isFinishing()) {
                verifyCodeButton.setText(viewController.getContext().getString(
                        ResourceHelper.getStringId(viewController.getContext(),
                                "bdp_account_phonereg_verifycode_getting"), 60 - countTime));
            } else {
                stop();
            }
        }

        /**
         * Uses the setText(int) overload, so the button resolves the string resource id itself;
         * re-enabling the button lets the user request another code.
         */
        protected void showVerifyCodeReget(ViewController viewController) {
            verifyCodeButton.setText(ResourceHelper.getStringId(viewController.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            verifyCodeButton.setEnabled(true);
        }
    }

    /**
     * Adds text and focus listeners so each clear icon shows only while its field is focused and
     * not empty, then registers this object for clicks.
     */
    private void bindListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Records the tag with code 77 only when the icon goes from hidden to shown, so
                // typing more characters does not record it again.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    if (phoneDeleteIcon.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, TagCodes.tagFor(77));
                    }
                    phoneDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteIcon.setVisibility(View.INVISIBLE);
                }
                // Runs after every edit; enableRegisterButton always enables the button, and the
                // field checks happen later in login.
                enableRegisterButton();
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checked again on focus change because the text watcher only runs on edits;
                // leaving the field hides the icon even though its text stays.
                phoneDeleteIcon
                        .setVisibility((hasFocus && phoneEdit.getText().length() > 0) ? View.VISIBLE : View.INVISIBLE);
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the phone icon, this icon uses GONE when hidden, so it gives up its
                // layout space.
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDeleteIcon.setVisibility(View.GONE);
                }
                enableRegisterButton();
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                verifyCodeDeleteIcon.setVisibility((hasFocus && verifyCodeEdit.getText().length() > 0) ? View.VISIBLE
                        : View.GONE);
            }
        });

        phoneDeleteIcon.setOnClickListener(this);
        verifyCodeDeleteIcon.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);

        // captcha
        verifyCodeDeleteIcon.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        captchaDeleteIcon.setOnClickListener(this);
        changeCaptchaIcon.setOnClickListener(this);

        dukuLoginText.setOnClickListener(this);

        // Sets the login button's first enabled state before any text has been typed.
        enableRegisterButton();
    }

    /**
     * Enables the button whatever the fields hold; login catches empty fields with toasts.
     */
    private void enableRegisterButton() {
        registerButton.setEnabled(true);
    }

    /**
     * Matches the clicked view by identity against the widget fields, and the first matching
     * branch handles the click.
     */
    @Override
    public void onClick(View v) {
        if (v == phoneDeleteIcon) {
            phoneEdit.setText("");
        } else if (v == verifyCodeDeleteIcon) {
            verifyCodeEdit.setText("");
        } else if (v == verifyCodeButton) {
            // When the captcha row is visible, an empty captcha blocks the request with a toast,
            // and no analytics are recorded.
            if (captchaLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(captchaEdit.getEditableText())) {
                    ToastUtils.showRes(context,
                            ResourceHelper.getStringId(context, "bdp_account_phonereg_valid_empty_captcha"));
                    return;
                }
            }
            // These analytics are recorded before the phone number is checked, so a click with an
            // empty number is still counted.
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("actionname", "login_duokuphone_send");
            BiRecorder.record("sdkvdetail", params);
            // StatRecorder needs the activity, so the record is skipped when the host or its
            // activity is null.
            if (viewController != null && viewController.getActivity() != null) {
                StatRecorder.getInstance(viewController.getActivity()).record(
                        "login_duokuphone_send");
            }

            // Both values are read from the live fields at click time.
            actionListener.actionVerifycode(phoneEdit.getEditableText().toString(), captchaEdit.getEditableText()
                    .toString());
        } else if (v == registerButton) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("actionname", "login_duokuphone_click");
            BiRecorder.record("sdkvdetail", params);
            StatRecorder.getInstance(viewController.getActivity()).record(
                    "login_duokuphone_click");

            // login does the empty-field checks; the click analytics above are recorded even when
            // those checks reject the input.
            login(phoneEdit.getEditableText().toString(), verifyCodeEdit.getEditableText().toString());
        } else if (v == verifyCodeDeleteIcon) {
            verifyCodeEdit.setText("");
        } else if (v == verifyCodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(captchaEdit.getEditableText())) {
                    ToastUtils.showRes(context,
                            ResourceHelper.getStringId(context, "bdp_account_phonereg_valid_empty_captcha"));
                    return;
                }
            }
        } else if (v == captchaDeleteIcon) {
            captchaEdit.setText("");
        } else if (v == changeCaptchaIcon) {
            // Asks for a fresh captcha image; nothing happens if the SAPI account service holds no
            // captcha key.
            loadCaptcha();
        } else if (v == dukuLoginText) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("actionname", "switch_bridetra_click");
            BiRecorder.record("sdkvdetail", params);
            StatRecorder.getInstance(viewController.getActivity()).record(
                    "switch_bridetra_click");
            // The mode switch only happens when the host is a LoginBaiduViewNewControllerFt; any
            // other host only gets the analytics records.
            if (viewController instanceof LoginBaiduViewNewControllerFt) {
                ((LoginBaiduViewNewControllerFt) viewController).selectBrideTraLogin();
            }
        } else if (v == otherLoginText) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("actionname", "switch_variety_click");
            BiRecorder.record("sdkvdetail", params);
            StatRecorder.getInstance(viewController.getActivity()).record(
                    "switch_variety_click");
            if (viewController != null && viewController instanceof LoginBaiduViewNewControllerFt) {
                ((LoginBaiduViewNewControllerFt) viewController).selectToThirdpartyLogin();
            }
        }
    }

    /**
     * Checks only the phone number, shows a loading status and calls AccountActions.requestSmsCode
     * with the type argument "2". The callback hides the loading status before it looks at the
     * result.
     */
    private void sendVerifyCode(String phone, String captchaCode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showRes(context, ResourceHelper.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        viewController.loadStatusShow(ResourceHelper.getStringId(context, "bdp_amazing_loading"));
        AccountActions.requestSmsCode(viewController.getActivity(), phone, "2", new ICallback<Void>() {
            @Override
            public void onCallback(final int errorCode, final String msg, final Void data) {
                viewController.loadStatusHide();
                // Error 0 starts the countdown with no message, and error 113 starts it and also
                // shows the server message. Any other code only shows the message and leaves the
                // countdown as it is.
                if (errorCode == 0) {
                    startCountdown();
                } else if (errorCode == 113) {
                    startCountdown();
                    ToastUtils.show(viewController.getContext(), msg);
                } else {
                    ToastUtils.show(viewController.getContext(), msg);
                }
            }
        });
    }

    /**
     * Rejects an empty phone number first, then an empty code, each with its own toast. Only then
     * does it show the login loading status and call AccountActions.loginByPhone.
     */
    private void login(String phone, String verifycode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showRes(context, ResourceHelper.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.showRes(context, ResourceHelper.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }

        viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(),
                "bdp_dialog_loading_login"));
        AccountActions.loginByPhone(viewController.getContext(), phone, verifycode, new ICallback<Object>() {
            @Override
            public void onCallback(final int errorCode, final String msg, final Object data) {
                viewController.loadStatusHide();
                // On success it records two events, login_duokuphone_success and login_success, in
                // both BiRecorder and StatRecorder. It then passes result 0 with the
                // passport-login string to setFinishActivityCallbackResult.
                if (errorCode == 0) {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("actionname", "login_duokuphone_success");
                    BiRecorder.record("sdkvdetail", params);
                    Hashtable<String, String> params2 = new Hashtable<String, String>();
                    params2.put("actionname", "login_success");
                    BiRecorder.record("sdkvdetail", params2);
                    StatRecorder.getInstance(viewController.getActivity()).record(
                            "login_duokuphone_success");
                    StatRecorder.getInstance(viewController.getActivity()).record(
                            "login_success");
                    viewController.setFinishActivityCallbackResult(
                            0,
                            viewController.getContext().getString(
                                    ResourceHelper.getStringId(viewController.getContext(), "bdp_passport_login")),
                            null);
                } else if (errorCode == 95) {
                    // Error 95 goes to AccountForbiddenProcessor with the server message; its
                    // completion callback is empty, so nothing more happens here afterwards.
                    AccountForbiddenProcessor.process(viewController.getActivity(), msg, new ForbiddenCallback() {
                        @Override
                        public void onCallback() {
                        }
                    });
                } else {
                    ToastUtils.show(viewController.getContext(), msg);
                }
            }
        });
    }

    /**
     * Stops a running countdown before starting, so start() is never called while isRunning() is
     * true, and a repeated successful request begins a new count.
     */
    public void startCountdown() {
        if (resetVerifyCodeHandler.isRunning()) {
            resetVerifyCodeHandler.stop();
        }
        resetVerifyCodeHandler.start();
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void stopCountdown() {
        if (resetVerifyCodeHandler.isRunning()) {
            resetVerifyCodeHandler.stop();
        }
    }

    /**
     * Clears the captcha text along with hiding the row, so no earlier entry is left the next time
     * the row is shown.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }

    /**
     * Making the row visible turns on the empty-captcha check in onClick. Focus then moves to the
     * captcha field and a new image is fetched.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
        loadCaptcha();
    }

    /**
     * Fetches only when SAPI reports a non-empty captcha key; otherwise the current image stays.
     * onStart clears the typed captcha and shows the loading animation, onFinish hides it, and
     * onSuccess decodes the image bytes into the ImageView.
     */
    private void loadCaptcha() {
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult captchaResult) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                    // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap
                    // then shows no image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(captchaResult.captchaImage, 0,
                            captchaResult.captchaImage.length);
                    captchaImage.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult captchaResult) {
                    // Failure only logs; the earlier image stays, and the input cleared by onStart
                    // stays empty.
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    captchaEdit.setText("");
                    showCaptchaLoading(true);
                }

                @Override
                public void onFinish() {
                    showCaptchaLoading(false);
                }
            });
        }
    }

    /**
     * Swaps visibility between the image view and the loading view and starts or stops the loading
     * view's background animation. That background must be an AnimationDrawable, or the cast
     * throws.
     */
    private void showCaptchaLoading(boolean isLoading) {
        if (isLoading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) captchaLoadingImage.getBackground();
            animationDrawable.start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingImage.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) captchaLoadingImage.getBackground();
            animationDrawable.stop();
        }
    }

    /**
     * Passes result 0 with the passport-login string through the ViewControllerManager and uses
     * its activity as the context for the string lookup.
     */
    private void finishLoginActivity() {
        Context context = viewController.getViewControllerManager().getActivity();
        viewController.getViewControllerManager().setFinishActivityCallbackResult(
                0,
                context.getString(ResourceHelper.getStringId(context, "bdp_passport_login")), null);
    }

    /**
     * Re-inflates only if contentView is null; the constructor already calls initViews, and a
     * second call would bind the listeners again and replace the countdown handler.
     */
    public View getView() {
        if (contentView == null) {
            initViews();
        }
        return contentView;
    }

}
