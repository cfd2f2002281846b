/*
 * Drives a phone-number sign-up screen: it inflates the layout, watches the phone, code and
 * captcha fields, and sends requests to the SAPI account service. Tapping the get-code button asks
 * for an SMS registration code. If the service replies that the number already has an account, the
 * controller remembers the number and switches that button to asking for a dynamic login password,
 * showing an image captcha when the service demands one. Each send runs one shared countdown
 * handler that disables and relabels the button, and failures stop it early. The register button
 * opens a web sign-up activity whose result arrives in onCallback, after which the session's
 * credentials log the user into the platform and the host's finish result is set.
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

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.SapiLoginResultListener;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.PhoneRegResult;

/**
 * Serves as the click listener for every icon and button wired in bindListeners and as the
 * listener for the web sign-up result; one instance owns the inflated view and a countdown handler
 * that points back at it.
 */
public class RegBaiduPhoneController implements View.OnClickListener, SapiLoginResultListener {

    // 布局
    private View contentView;

    // 手机号
    private EditText phoneEdit;              // 手机号
    private ImageView phoneDelImage;         // 手机号删除图标
    private EditText verifyCodeEdit;         // 验证码
    private ImageView verifyCodeDelImage;    // 验证码删除图标
    private Button getVerifyCodeButton;      // 获取验证码
    private Button regButton;                // 注册
    private ImageView closeImage;            // 关闭按钮

    // 图片验证码
    private LinearLayout captchaLayout;     // 验证码输入框
    private EditText captchaEdit;           // 验证码编辑框
    private ImageView captchaDelImage;      // 验证码删除图标
    private ImageView captchaImage;         // 验证码图片
    private ImageView captchaLoadingImage;  // 验证码图片加载动画
    private ImageView changeCaptchaImage;   // 刷新验证码图片
    private Button submitButton;            // 验证码提交按钮

    /**
     * Host that supplies the Context and Activity, shows and hides the loading dialog, and
     * receives the final result through its view-controller manager.
     */
    private ViewController viewController;

    private Context context;

    /**
     * Driven only through startCountdown and stopCountdown; its callbacks relabel and enable
     * getVerifyCodeButton.
     */
    private ResetVerifyCodeGettingHandler verifyCodeHandler;

    /**
     * Set to true only from onPhoneNumberExist, for the number kept in savedPhone. The get-code
     * button asks for a dynamic password only while that number is typed.
     */
    private boolean phoneExists = false;

    /**
     * Number for which the service reported an existing account; once the field holds any other
     * text, the get-code button goes back to asking for registration codes.
     */
    private String savedPhone;

    private boolean isLoginFlow;

    public RegBaiduPhoneController(ViewController viewController, boolean isLoginFlow) {
        this.viewController = viewController;
        this.isLoginFlow = isLoginFlow;
        // Views are inflated and wired before the countdown handler is built, so its callbacks can
        // rely on getVerifyCodeButton and context being set.
        initViews();

        verifyCodeHandler = new ResetVerifyCodeGettingHandler(this);
    }

    private void initViews() {
        // Taken from the host once and reused by every toast, resource lookup and tag below.
        context = viewController.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Layouts and view ids are resolved by name through ResourceHelper; each name must exist
        // in the layout, since findViewById returns null otherwise and the listeners bound below
        // would then fail on that field.
        contentView = inflater.inflate(ResourceHelper.getLayoutId(context,
                "bdp_view_controller_account_phonereg_bd_new"), null);

        // 手机号
        closeImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgClose"));
        phoneEdit = (EditText) contentView.findViewById(ResourceHelper.getViewId(context, "edtPhone"));
        phoneDelImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context,
                "imgPhoneDel"));

        verifyCodeEdit = (EditText) contentView.findViewById(ResourceHelper.getViewId(context,
                "edtVerifycode"));
        verifyCodeDelImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context,
                "imgVerifycodeDel"));

        getVerifyCodeButton = (Button) contentView.findViewById(ResourceHelper.getViewId(context,
                "btnGetVerifycode"));

        regButton = (Button) contentView.findViewById(ResourceHelper.getViewId(context, "btnReg"));

        // 图片验证码
        captchaLayout = (LinearLayout) contentView.findViewById(ResourceHelper.getViewId(context, "linCaptcha"));
        captchaEdit = (EditText) contentView.findViewById(ResourceHelper.getViewId(context, "edtCaptcha"));
        captchaDelImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgCaptcha"));
        captchaLoadingImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgCaptchaLoading"));
        changeCaptchaImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId(context, "imgChangeCaptcha"));
        submitButton = (Button) contentView.findViewById(ResourceHelper.getViewId(context, "btnSubmit"));

        // Listeners are attached only after every field above has been looked up.
        bindListeners();
    }

    private void bindListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and holds text; an
                // unfocused field hides it even when it has text, matching the focus listener
                // below.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    // The tag fires only on the change from hidden to shown, so typing more
                    // characters does not record it again.
                    if (phoneDelImage.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(RegBaiduPhoneController.this.context,
                                TagCodes.of(77));
                    }
                    phoneDelImage.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space in the layout, while the code and captcha
                    // clear icons below use GONE and collapse it.
                    phoneDelImage.setVisibility(View.INVISIBLE);
                }

                // Re-checked after every edit of the phone, code and captcha fields.
                updateRegButtonState();
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Covers focus moving without an edit, which the text watcher would not see.
                if (hasFocus && phoneEdit.getText().length() > 0) {
                    phoneDelImage.setVisibility(View.VISIBLE);
                } else {
                    phoneDelImage.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeDelImage.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDelImage.setVisibility(View.GONE);
                }

                updateRegButtonState();
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeDelImage.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDelImage.setVisibility(View.GONE);
                }
            }
        });

        // 图片验证码
        captchaEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (captchaEdit.isFocused() && s.length() > 0) {
                    captchaDelImage.setVisibility(View.VISIBLE);
                } else {
                    captchaDelImage.setVisibility(View.GONE);
                }

                // The captcha text plays no part in this check; updateRegButtonState reads only
                // the phone and code fields.
                updateRegButtonState();
            }
        });

        captchaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && captchaEdit.getText().length() > 0) {
                    captchaDelImage.setVisibility(View.VISIBLE);
                } else {
                    captchaDelImage.setVisibility(View.GONE);
                }
            }
        });


        // Every click goes to onClick, which tells the sources apart by reference.
        phoneDelImage.setOnClickListener(this);
        verifyCodeDelImage.setOnClickListener(this);
        getVerifyCodeButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        captchaDelImage.setOnClickListener(this);
        changeCaptchaImage.setOnClickListener(this);
    }

    /**
     * Only ever enables the button: an empty phone or an empty code returns early and leaves the
     * current state as it is. For example, phone filled and code empty leaves it unchanged; once
     * both are filled it is enabled, and nothing in this class turns it off again.
     */
    private void updateRegButtonState() {
        String phone = phoneEdit.getEditableText().toString();
        String verifycode = verifyCodeEdit.getEditableText().toString();
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        if (TextUtils.isEmpty(verifycode)) {
            return;
        }

        regButton.setEnabled(true);
    }

    /**
     * 隐藏图片验证码控件
     */
    public void hideCaptcha() {
        // Clearing the text keeps a captcha typed for one request from being sent with a later
        // one, because the get-code path sends whatever the field holds.
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }

    /**
     * 显示图片验证码控件
     */
    public void showCaptcha() {
        // Focus moves to the captcha field, then a new image is fetched; refreshCaptcha does
        // nothing when the service holds no captcha key, so the old image stays.
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
        refreshCaptcha();
    }

    public View getView() {
        // Rebuilds the views only when they are missing; the constructor has already inflated
        // them, so this normally returns the same view each time.
        if (contentView == null) {
            initViews();
        }

        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v == phoneDelImage) {
            phoneEdit.setText("");
        } else if (v == verifyCodeDelImage) {
            verifyCodeEdit.setText("");
        } else if (v == getVerifyCodeButton) {
            // Every tap is tagged before the branch below, whichever request follows.
            TagRecorder.onTag(context, TagCodes.of(60));
            // Once the server has reported this number as registered, this button sends a dynamic
            // password instead of a registration code, and passes along whatever captcha has been
            // typed.
            if (phoneExists && phoneEdit.getEditableText().toString().equals(savedPhone)) {
                // Both conditions must hold. With savedPhone "A" and the field edited to "B", the
                // tap falls through to sendRegCode("B"), and the captcha field's current text is
                // sent only on this branch.
                sendDynamicPwd(phoneEdit.getEditableText().toString(),
                        captchaEdit.getEditableText().toString());
            } else {
                sendRegCode(phoneEdit.getEditableText().toString());
            }
        } else if (v == regButton) {
            // Registration is not done in this class's own methods here: the tap logs an event and
            // opens SapiWebActivityNew with this controller as listener, so the outcome arrives in
            // onCallback.
            StatRecorder.getInstance(viewController.getActivity())
                    .onEvent("register_baiduphone_click");
            SapiWebActivityNew.show(viewController.getActivity(), 5, this);
        } else if (v == closeImage) {
            TagRecorder.onTag(context, TagCodes.of(102));
            // Closing finishes the whole host activity, not just this view.
            viewController.getActivity().finish();
        }

        // 图片验证码
        else if (v == captchaDelImage) {
            captchaEdit.setText("");
        }
        else if (v == changeCaptchaImage) {
            // Same fetch as showCaptcha, without moving focus.
            refreshCaptcha();
        }

    }

    private void sendRegCode(final String phone) {
        // An empty number is rejected with a toast before any event is logged or request sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showStringRes(viewController.getActivity(),
                    ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        StatRecorder.getInstance(viewController.getActivity())
                .onEvent("register_baiduphone_send");

        // onStart begins the countdown before any reply; only onFailure stops it. An
        // existing-number reply chains into sendDynamicPwd, whose onStart restarts it.
        SapiAccountManager.getInstance().getAccountService().getRegCode(new GetRegCodeCallback() {

            @Override
            public void onStart() {
                startCountdown();
            }

            @Override
            public void onSuccess(GetRegCodeResult result) {
                // Success only confirms the SMS; the countdown keeps running until the handler
                // ends it.
                ToastUtils.showStringRes(viewController.getActivity(),
                        ResourceHelper.getStringId(viewController.getActivity(), "bdp_account_phonereg_sent_verifycode"));
            }

            @Override
            public void onPhoneNumberExist(GetRegCodeResult result) {
                ToastUtils.showStringRes(viewController.getActivity(),
                        ResourceHelper.getStringId(viewController.getActivity(), "bdp_account_phonereg_phone_exist_toast"));
                // Flag and number are stored before the chained request, so a later tap with the
                // same number goes straight to sendDynamicPwd.
                phoneExists = true;

                savedPhone = phone;
                // No captcha is sent on this automatic attempt; if the service then asks for one,
                // the captcha row appears and the next tap sends the typed text.
                sendDynamicPwd(phone, null);
            }

            @Override
            public void onFailure(GetRegCodeResult result) {
                LogUtils.error("BaiduPlatformSDK", "pass send verifycode failed. result: "
                        + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils.show(viewController.getActivity(), result.getResultMsg());
                // Stopping the countdown re-enables the button so the user can retry at once.
                stopCountdown();
            }

            @Override
            public void onFinish() {

            }
        }, phone);
    }


    private void sendDynamicPwd(final String phone, String captcha) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showStringRes(viewController.getActivity(),
                    ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        // Logged as a login send, unlike sendRegCode's registration event.
        StatRecorder.getInstance(viewController.getActivity())
                .onEvent("login_baiduphone_send");

        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {

            @Override
            public void onStart() {
                startCountdown();
            }

            @Override
            public void onSuccess(GetDynamicPwdResult result) {
                ToastUtils.showStringRes(viewController.getActivity(),
                        ResourceHelper.getStringId(viewController.getActivity(), "bdp_account_phonereg_sent_verifycode"));
                // Hiding also clears the captcha text, so it is not reused for the next send.
                hideCaptcha();
            }

            @Override
            public void onCaptchaRequired(GetDynamicPwdResult result) {
                showCaptcha();
                // The countdown stops so the button is free for the retry with the captcha.
                stopCountdown();
            }

            @Override
            public void onFailure(GetDynamicPwdResult result) {
                // Result code 6 also reveals the captcha row. A null result is neither logged nor
                // shown, but every failure, null included, stops the countdown.
                if (result != null && result.getResultCode() == 6) {
                    showCaptcha();
                }

                if (result != null) {
                    LogUtils.error("BaiduPlatformSDK", "pass send valid verifycode failed. result: "
                            + result.getResultCode() + ", " + result.getResultMsg());
                    ToastUtils.show(context, result.getResultMsg());
                }

                stopCountdown();
            }

            @Override
            public void onFinish() {}
        }, phone, captcha);
    }

    /**
     * Logs in with the phone number and the dynamic password received by SMS; each missing value
     * gets its own toast and sends nothing. On success the flow continues through
     * loginWithSession.
     */
    private void loginWithDynamicPwd(final String phone, String verifyCode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showStringRes(viewController.getActivity(),
                    ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showStringRes(viewController.getActivity(),
                    ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }

        DynamicPwdLoginCallback callback = new DynamicPwdLoginCallback() {

            @Override
            public void onStart() {
                viewController.loadStatusShow(null);
            }

            @Override
            public void onSuccess(DynamicPwdLoginResult result) {
                StatRecorder.getInstance(viewController.getActivity())
                        .onEvent("login_baiduphone_success");
                StatRecorder.getInstance(viewController.getActivity())
                        .onEvent("login_success");

                loginWithSession(phone);
            }

            @Override
            public void onFailure(DynamicPwdLoginResult result) {
                LogUtils.error("BaiduPlatformSDK", "pass sms login failed. result: "
                        + result.getResultCode() + ", " + result.getResultMsg());
                // Failure only shows the service's message; the loading dialog closes in onFinish.
                ToastUtils.show(context, result.getResultMsg());
            }

            @Override
            public void onFinish() {
                viewController.loadStatusHide();
            }
        };

        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(callback, phone, verifyCode);
    }

    /**
     * Registers the number with the SMS registration code and noPwd set, then logs in through the
     * session the registration leaves behind; an empty phone or code is rejected with its own
     * toast first.
     */
    private void registerWithPhone(final String phone, String regCode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showStringRes(viewController.getActivity(),
                    ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(regCode)) {
            ToastUtils.showStringRes(viewController.getActivity(),
                    ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }

        PhoneRegDTO dto = new PhoneRegDTO();
        dto.noPwd = true;
        dto.phoneNumber = phone;
        dto.regCode = regCode;

        // Typed for PhoneRegResult and handed to phoneReg together with the DTO; the dialog shown
        // in onStart is hidden in onFinish.
        SapiCallback captcha = new SapiCallback<PhoneRegResult>() {

            @Override
            public void onStart() {
                viewController.loadStatusShow(ResourceHelper.getStringId(context, "bdp_dialog_loading_account_create"));
            }

            @Override
            public void onSuccess(PhoneRegResult result) {
                LogUtils.info("BaiduPlatformSDK", "pass login success");

                StatRecorder.getInstance(viewController.getActivity())
                        .onEvent("register_baiduphone_success");
                StatRecorder.getInstance(viewController.getActivity())
                        .onEvent("register_success");

                loginWithSession(phone);
            }

            @Override
            public void onFailure(PhoneRegResult result) {
                LogUtils.error("BaiduPlatformSDK", "pass phone reg failed. result: "
                        + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils.show(context, result.getResultMsg());
            }

            @Override
            public void onFinish() {
                viewController.loadStatusHide();
            }
        };

        SapiAccountManager.getInstance().getAccountService().phoneReg(captcha, dto);
    }

    private void loginWithSession(String phone) {
        // Reads bduss and username from the current SapiAccountManager session, so it expects a
        // login or registration to have just produced one; the platform login with those values
        // decides the outcome.
        viewController.loadStatusShow(ResourceHelper.getStringId(context, "bdp_dialog_loading_account_created_login"));

        SapiAccount session = SapiAccountManager.getInstance().getSession();
        String bduss = session.bduss;
        String username = session.username;

        // Answers asynchronously; only its callback decides whether the finish result is set.
        AccountActions.loginWithBduss(context, username, bduss, new ICallback<Object>() {

            @Override
            public void onCallback(int code, String message, Object data) {
                // The dialog is hidden before branching, so each outcome below runs with it
                // closed.
                viewController.loadStatusHide();
                // Code 0 sets the success result; 95 passes the message to
                // AccountForbiddenProcessor with a callback that does nothing further; any other
                // code shows the message as a toast.
                if (code == 0) {
                    finishWithLoginResult();
                } else if (code == 95) {
                    // 账号被封禁
                    AccountForbiddenProcessor.handle(viewController.getActivity(), message, new ForbiddenCallback() {

                        @Override
                        public void onCallback() {

                        }
                    });
                } else {
                    ToastUtils.show(context, message);
                }
            }
        });
    }

    private void finishWithLoginResult() {
        // Reports result code 0 with the localized passport-login string and no data to the
        // view-controller manager.
        viewController.getViewControllerManager().setFinishActivityCallbackResult(
                0, context.getString(ResourceHelper.getStringId(context, "bdp_passport_login")), null);
    }

    /**
     * 刷新图片验证码
     */
    private void refreshCaptcha() {
        // A fetch happens only when the service holds a non-empty captcha key; otherwise the image
        // and typed text stay as they were.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult getCaptchaResult) {
                    LogUtils.info("BaiduPlatformSDK", "pass getCaptcha success");
                    // BitmapFactory returns null for bytes it cannot decode, which leaves the
                    // image view empty.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(getCaptchaResult.captchaImage,
                            0, getCaptchaResult.captchaImage.length);
                    captchaImage.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult getCaptchaResult) {
                    LogUtils.info("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // Old text is cleared at the start because it answered the previous image.
                    captchaEdit.setText("");
                    showCaptchaLoading(true);
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure alike, so the image view is always shown
                    // again.
                    showCaptchaLoading(false);
                }
            });
        }
    }

    /**
     * 图片验证码加载动画
     */
    private void showCaptchaLoading(boolean isShow) {
        // Swaps the image and the loading spinner; the spinner's background must be an
        // AnimationDrawable, or the cast throws ClassCastException.
        if (isShow) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable gifAnimation = (AnimationDrawable) captchaLoadingImage.getBackground();
            gifAnimation.start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingImage.setVisibility(View.INVISIBLE);
            AnimationDrawable gifAnimation = (AnimationDrawable) captchaLoadingImage.getBackground();
            gifAnimation.stop();
        }
    }


    /**
     * A running countdown is stopped before starting again, so a repeat send starts the handler
     * afresh.
     */
    public void startCountdown() {
        if (verifyCodeHandler.isRunning()) {
            verifyCodeHandler.stop();
        }

        verifyCodeHandler.start();
    }
    /**
     * Does nothing when no countdown is running, so failure paths can call it without checking.
     */
    public void stopCountdown() {
        if (verifyCodeHandler.isRunning()) {
            verifyCodeHandler.stop();
        }
    }

    @Override
    public void onCallback(int code, String message, Object data) {
        // Result of the web sign-up page: code 0 logs registration success and logs in through the
        // session it left; otherwise the message is shown, with a generic login-failure string
        // when none was given.
        if (code == 0) {
            StatRecorder.getInstance(viewController.getActivity())
                    .onEvent("register_baiduphone_success");
            StatRecorder.getInstance(viewController.getActivity())
                    .onEvent("register_success");

            loginWithSession("");
        } else {
            LogUtils.info("BaiduPlatformSDK", "pass login fail");

            if (message == null) {
                message = viewController.getActivity().getString(
                        ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_fail_login"));
            }

            ToastUtils.show(viewController.getContext(), message);
        }
    }

    /**
     * Static nested class with no implicit link to the controller; each callback casts its data
     * argument to RegBaiduPhoneController, so the object given to the constructor must be that
     * controller.
     */
    private static class ResetVerifyCodeGettingHandler extends CountdownHandler {

        public ResetVerifyCodeGettingHandler(RegBaiduPhoneController controller) {
            super(controller);
        }


        @Override
        protected void onStart(Object data) {
            showCountdownStart((RegBaiduPhoneController) data);
        }

        @Override
        protected void onProcess(Object data, int delay) {
            updateCountdown((RegBaiduPhoneController) data, delay);
        }

        @Override
        protected void onStop(Object data) {
            showRegetState((RegBaiduPhoneController) data);
        }

        /**
         * Disables the button and puts the full count of 60 into the getting-code label as its
         * format argument.
         */
        protected void showCountdownStart(RegBaiduPhoneController tdata) {
            tdata.getVerifyCodeButton.setText(tdata.context.getString(ResourceHelper.getStringId(tdata.context,
                    "bdp_account_phonereg_verifycode_getting"), 60));
            tdata.getVerifyCodeButton.setEnabled(false);
        }

        protected void updateCountdown(RegBaiduPhoneController tdata, int delay) {
            // Stops once delay reaches 60 or the activity is finishing; otherwise the label shows
            // the remainder, so delay 15 shows 60 - 15 = 45.
            if (delay >= 60 || tdata.viewController.getActivity().isFinishing()) {
                stop();
                return;
            }

            tdata.getVerifyCodeButton.setText(tdata.context.getString(ResourceHelper.getStringId(tdata.context,
                    "bdp_account_phonereg_verifycode_getting"), 60 - delay));
        }

        protected void showRegetState(RegBaiduPhoneController tdata) {
            // Restores the re-get label and re-enables the button; this is the only place the
            // get-code button is enabled again.
            tdata.getVerifyCodeButton.setText(ResourceHelper.getStringId(tdata.context,
                    "bdp_account_phonereg_verifycode_reget"));
            tdata.getVerifyCodeButton.setEnabled(true);
        }
    }
}
