/*
 * Builds and runs a phone-number login form that uses an SMS verification code and an optional
 * image captcha. The constructor inflates the layout, finds the views and wires listeners. Taps on
 * the get-code button pass through the internal ActionListener into requestVerifyCode, which calls
 * AccountActions.sendSmsCode and, on success, starts a countdown handler that relabels and
 * disables that button each tick. Taps on the register button go to submitLogin, which calls
 * AccountActions.loginByPhoneCode and reports the outcome through the ViewController. Callers
 * toggle the captcha block with showCaptcha and hideCaptcha, and the captcha image is fetched
 * through SapiAccountManager.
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
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;

public class LoginDKPhoneController implements View.OnClickListener {

    /**
     * Callbacks for the form's actions. In the instance that initView builds, only
     * actionVerifycode does any work.
     */
    public interface ActionListener {
        public void actionVerifycode(String phoneNumber, String captcha);

        public void actionValid(String phoneNumber, String verifycode);

        public void actionClose();
    };

    /**
     * Countdown for the get-code button. It is created in initView with the ViewController as its
     * scope, and every tick callback casts that scope back.
     */
    private ResetVerifyCodeGettingHandler verifyCodeHandler;
    private ViewController viewController;
    private Context context;
    /**
     * Inflated form view. getView rebuilds it only if it is null.
     */
    private View rootView;
    private ImageView phoneClearIcon;
    private ImageView verifycodeClearIcon;
    private ImageView captchaClearIcon;
    private ImageView changeCaptchaIcon;
    private ImageView captchaImage;
    private ImageView captchaLoadingIcon;
    private EditText phoneEdit;
    private EditText verifycodeEdit;
    private EditText captchaEdit;
    private LinearLayout captchaLayout;

    private ActionListener actionListener;

    private boolean enableFlag;

    private Button verifycodeButton;
    private Button registerButton;

    /**
     * 构造器
     * 
     * @param viewController , 调用此控制器的ViewController
     */
    public LoginDKPhoneController(ViewController viewController, boolean enableFlag) {
        // Must be assigned before initView runs, because initView takes its Context from the
        // ViewController.
        this.viewController = viewController;
        this.enableFlag = enableFlag;
        this.initView();
    }

    protected void initView() {

        this.context = viewController.getContext();
        // Inflated with a null parent, so the caller attaches the returned root view through
        // getView.
        this.rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "bdp_view_controller_account_phonelogin_dk"), null); // 获取根布局View

        this.phoneEdit = (EditText) this.rootView.findViewById(ResourceHelper.getId(context, "edtPhone")); // 获取手机号输入框
        this.phoneClearIcon = (ImageView) this.rootView.findViewById(ResourceHelper.getId(context, "imgPhoneDel")); // 手机号清空按钮

        this.verifycodeEdit = (EditText) this.rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode")); // 获取验证码输入框
        this.verifycodeClearIcon = (ImageView) this.rootView.findViewById(ResourceHelper.getId(context,
                "imgVerifycodeDel")); // 验证码清空按钮
        verifycodeButton = (Button) this.rootView.findViewById(ResourceHelper.getId(context, "btnGetVerifycode")); // 获取验证码按钮
        registerButton = (Button) this.rootView.findViewById(ResourceHelper.getId(context, "btnReg")); // 注册按钮

        this.captchaLayout = (LinearLayout) this.rootView.findViewById(ResourceHelper.getId(context, "linCaptcha"));
        this.captchaEdit = (EditText) this.rootView.findViewById(ResourceHelper.getId(context, "edtCaptcha"));
        this.captchaClearIcon = (ImageView) this.rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaDel"));
        this.captchaImage = (ImageView) this.rootView.findViewById(ResourceHelper.getId(context, "imgCaptcha"));
        this.captchaLoadingIcon = (ImageView) this.rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaLoading"));
        this.changeCaptchaIcon = (ImageView) this.rootView.findViewById(ResourceHelper.getId(context, "imgChangeCaptcha"));

        // Must run after every findViewById above, because bindListeners dereferences these views,
        // including registerButton in updateRegisterState.
        this.bindListeners(); // 为需要的View绑定事件监听

        this.verifyCodeHandler = new ResetVerifyCodeGettingHandler(viewController); // 设置获取验证码的Handler

        // Turns get-code taps into SMS requests. The valid and close callbacks are empty here, so
        // login submission goes straight through submitLogin rather than this listener.
        this.actionListener = new ActionListener() { // 设置ActionListener

                    @Override
                    public void actionVerifycode(String phoneNumber, String captcha) {

                        requestVerifyCode(phoneNumber, captcha);
                    }

                    @Override
                    public void actionValid(String phoneNumber, String verifycode) {
                    }

                    @Override
                    public void actionClose() {
                    }
                };

    }

    /**
     * 绑定事件监听
     */
    private void bindListeners() {
        // 为输入框绑定TextWatcher和OnFocusChangeListener
        this.phoneEdit.addTextChangedListener(new TextWatcher() { // 手机号输入框文字变化事件

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Shows the clear icon only while the user is editing a non-empty field.
                        // Clearing the field with setText("") gives a length of 0, so the icon
                        // hides itself again.
                        if (phoneEdit.isFocused() == true && s.length() > 0) { // 对手机号输入框进行编辑时，显示清空按钮
                            // Records the tag only when the icon changes from INVISIBLE to
                            // VISIBLE. Typing "138" records it once, not three times.
                            if (phoneClearIcon.getVisibility() == View.INVISIBLE) {
                                TagRecorder.onTag(
                                        context,
                                        TagCodes.getTag(77));
                            }
                            phoneClearIcon.setVisibility(View.VISIBLE);
                        } else { // 否则隐藏清空按钮
                            phoneClearIcon.setVisibility(View.INVISIBLE);
                        }
                        updateRegisterState();
                    }
                });
        this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 手机号输入框焦点变化事件

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) { // 根据编辑框是否有焦点，显示隐藏清空按钮
                        // Keeps the icon in step with focus. Leaving the field hides it, and
                        // coming back to a non-empty field shows it again.
                        phoneClearIcon.setVisibility(hasFocus == true && phoneEdit.getText().length() > 0 ? View.VISIBLE
                                : View.INVISIBLE);
                    }
                });

        this.verifycodeEdit.addTextChangedListener(new TextWatcher() { // 验证码输入框文字变化事件

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Unlike the phone icon, this icon is hidden with GONE, so it takes no
                        // layout space while hidden.
                        if (verifycodeEdit.isFocused() == true && s.length() > 0) { // 对验证码输入框进行编辑时，显示清空按钮
                            verifycodeClearIcon.setVisibility(View.VISIBLE);
                        } else { // 否则隐藏清空按钮
                            verifycodeClearIcon.setVisibility(View.GONE);
                        }
                        updateRegisterState();
                    }
                });
        this.verifycodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 验证码输入框焦点变化事件

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) { // 根据编辑框是否有焦点，显示隐藏清空按钮
                        // Same focus rule as the phone field, again hiding with GONE.
                        verifycodeClearIcon.setVisibility(hasFocus == true && verifycodeEdit.getText().length() > 0 ? View.VISIBLE
                                : View.GONE);
                    }
                });

        // All clickable views share onClick, which tells them apart by reference identity.
        this.phoneClearIcon.setOnClickListener(this);
        this.verifycodeClearIcon.setOnClickListener(this);
        this.verifycodeButton.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);
        this.verifycodeClearIcon.setOnClickListener(this);
        this.verifycodeButton.setOnClickListener(this);
        this.captchaClearIcon.setOnClickListener(this);
        this.changeCaptchaIcon.setOnClickListener(this);
        // Sets the register button's initial state before the user has typed anything.
        updateRegisterState();
    }

    /**
     * Always enables the button, whatever the fields contain. Empty phone or code input is caught
     * later in submitLogin.
     */
    private void updateRegisterState() {
        registerButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Branches compare the clicked View by reference, and the first match wins.
        if (v == this.phoneClearIcon) { // 点击清空手机号按钮
            this.phoneEdit.setText("");
        } else if (v == this.verifycodeClearIcon) { // 点击清空验证码按钮
            this.verifycodeEdit.setText("");
        } else if (v == this.verifycodeButton) {// 点击获取验证码按钮
            // The image captcha is required only while its block is visible. When the block is
            // hidden, hideCaptcha has cleared the field, so an empty string is passed on.
            if (this.captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(this.captchaEdit.getEditableText())) { // 图形验证码为空
                ToastUtils.show(context, ResourceHelper.getStringId(context, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            // A blank phone number is not checked here. requestVerifyCode rejects it before any
            // network call.
            this.actionListener.actionVerifycode(
                    this.phoneEdit.getEditableText().toString(), this.captchaEdit.getEditableText().toString());
        } else if (v == this.registerButton) {// 点击注册按钮
            // The click event is recorded before validation, so taps that fail the empty-field
            // checks are counted too.
            StatRecorder.getInstance(viewController.getActivity()).recordEvent("login_duokuphone_click");
            submitLogin(this.phoneEdit.getEditableText().toString(), this.verifycodeEdit.getEditableText().toString());
        } else if (v == this.verifycodeClearIcon) {
            this.verifycodeEdit.setText("");
        } else if (v == this.verifycodeButton) {
            if (this.captchaLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(this.captchaEdit.getEditableText())) { // 图形验证码为空
                    ToastUtils.show(
                            context,
                            ResourceHelper.getStringId(context, "bdp_account_phonereg_valid_empty_captcha"));
                    return;
                }
            }
        } else if (v == this.captchaClearIcon) { // 点击清空图形验证码按钮
            this.captchaEdit.setText("");
        } else if (v == this.changeCaptchaIcon) {
            // Loads a new captcha image on request. refreshCaptcha clears the old answer before
            // the new image arrives.
            this.refreshCaptcha();
        }
    }

    private void requestVerifyCode(String phoneNumber, String captchaString) {

        // An empty phone number stops here with a toast, and no stat event or loading indicator is
        // produced.
        if (TextUtils.isEmpty(phoneNumber)) { // 手机号为空
            ToastUtils.show(context, ResourceHelper.getStringId(
                    context, "bdp_error_empty_phone_no"));
            return;
        }
        StatRecorder.getInstance(this.viewController.getActivity()).recordEvent("login_duokuphone_send");
        // The loading indicator shown here is hidden first thing in the callback, whatever result
        // comes back.
        this.viewController.loadStatusShow(ResourceHelper.getStringId(context, "bdp_amazing_loading"));

        // The fixed "2" argument is passed through unchanged to AccountActions.sendSmsCode.
        AccountActions.sendSmsCode(this.viewController.getActivity(), phoneNumber, "2", new ICallback<Void>() {

            @Override
            public void onCallback(int resultCode, String message, Void extraData) {
                viewController.loadStatusHide();

                // Code 0 starts the countdown silently. Code 113 also starts it but still shows
                // the server message. Any other code shows only the message and leaves the button
                // free for a retry.
                if (resultCode == 0) { // 获取成功
                    startVerifyCodeCountdown();
                } else {
                    if (resultCode == 113) {
                        startVerifyCodeCountdown();
                    }

                    ToastUtils.show(viewController.getContext(), message);
                }
            }

        });
    }

    /**
     * Validates the phone first, then the code, so only the first failing check shows a toast. For
     * example, with both fields empty only the empty-phone message appears.
     */
    private void submitLogin(String phoneNumber, String verifycode) {

        if (TextUtils.isEmpty(phoneNumber)) { // 手机号为空
            ToastUtils.show(this.context, ResourceHelper.getStringId(this.context, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifycode)) { // 验证码为空
            ToastUtils.show(this.context, ResourceHelper.getStringId(this.context, "bdp_error_empty_verifycode"));
            return;
        }

        // 向服务器发送验证信息
        viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
        // Result 0 records two success events and sets the activity's finish result with code 0
        // and the login string. Result 95 is passed to AccountForbiddenProcessor with an empty
        // callback. Any other result shows the server message.
        AccountActions.loginByPhoneCode(viewController.getContext(), phoneNumber, verifycode, new ICallback<Object>() {

            @Override
            public void onCallback(int resultCode, String message, Object extraData) {
                viewController.loadStatusHide();
                if (resultCode == 0) { // 登录成功
                    StatRecorder.getInstance(viewController.getActivity())
                            .recordEvent("login_duokuphone_success");
                    StatRecorder.getInstance(viewController.getActivity()).recordEvent("login_success");
                    viewController.setFinishActivityCallbackResult(0,
                            viewController.getContext().getString(ResourceHelper
                                    .getStringId(viewController.getContext(), "bdp_passport_login")), null);
                } else if (resultCode == 95) { // 帐号被封禁
                    AccountForbiddenProcessor.process(viewController.getActivity(), message,
                            new ForbiddenCallback() {
                                @Override
                                public void onCallback() {
                                }
                            });
                } else {
                    ToastUtils.show(viewController.getContext(), message);
                }
            }
        });
    }

    /**
     * CountdownHandler calls onStart, onProcess and onStop with the scope given to its
     * constructor. These overrides cast that scope back to ViewController and update
     * verifycodeButton in the outer class.
     */
    private class ResetVerifyCodeGettingHandler extends CountdownHandler {

        @Override
        protected void onStart(Object scope) {
            showVerifyCodeGetting((ViewController) scope);
        }

        @Override
        protected void onStop(Object scope) {
            showVerifyCodeReget((ViewController) scope);
        }

        @Override
        protected void onProcess(Object scope, int count) {
            updateVerifyCodeCountdown((ViewController) scope, count);
        }

        public ResetVerifyCodeGettingHandler(ViewController scope) {
            super(scope);
        }

        /**
         * Starts the label at 60 and disables the button, so no second SMS can be requested during
         * the countdown.
         */
        protected void showVerifyCodeGetting(ViewController scope) {
            verifycodeButton.setText(scope.getContext().getString(
                    ResourceHelper.getStringId(scope.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            verifycodeButton.setEnabled(false);
        }

        protected void updateVerifyCodeCountdown(ViewController scope, int count) {
            // For ticks 0 to 59 the label shows 60 - count, so tick 15 shows 45. At tick 60, or
            // once the activity is finishing, it calls the handler's stop() and stops updating the
            // label.
            if (count < 60 && !scope.getActivity().isFinishing()) {
                verifycodeButton.setText(scope.getContext().getString(
                        ResourceHelper.getStringId(scope.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - count));
            } else {
                stop();
            }
        }

        protected void showVerifyCodeReget(ViewController scope) {
            // Passes the string resource id straight to setText(int). showVerifyCodeReget then
            // re-enables the button for another request.
            verifycodeButton.setText(ResourceHelper.getStringId(scope.getContext(), "bdp_account_phonereg_verifycode_reget"));
            verifycodeButton.setEnabled(true);
        }
    }

    /**
     * Stops any countdown that is already running before starting, so a repeat success restarts
     * from the full count instead of running two countdowns.
     */
    public void startVerifyCodeCountdown() {
        if (this.verifyCodeHandler.isRunning()) { // 验证码倒计时已经在运行
            this.verifyCodeHandler.stop(); // 关闭验证码倒计时
        }
        this.verifyCodeHandler.start(); // 开始验证码倒计时
    }

    /**
     * Safe to call when no countdown is running, because it only stops an active one.
     */
    public void stopVerifyCodeCountdown() {
        if (this.verifyCodeHandler.isRunning()) { // 验证码倒计时已经在运行
            this.verifyCodeHandler.stop(); // 关闭验证码倒计时
        }
    }

    /**
     * 隐藏验证码区域并清空验证码输入.
     */
    public void hideCaptcha() {
        // Clearing the text keeps an old captcha answer from being sent, and onClick skips the
        // captcha check while the block is GONE.
        this.captchaLayout.setVisibility(View.GONE);
        this.captchaEdit.setText("");
    }

    /**
     * 显示验证码(包括验证码图片、编辑框和清除按钮).
     */
    public void showCaptcha() {
        this.captchaLayout.setVisibility(View.VISIBLE);
        // Focuses the captcha field first, then fetches a new image for it.
        this.captchaEdit.requestFocus();
        this.refreshCaptcha();
    }

    private void refreshCaptcha() {

        // Fetches only when the account service already holds a captcha key. Otherwise the image
        // and loading state are left as they are.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult getCaptchaResult) {
                    LogUtils.log("BaiduPlatformSDK", "pass getCaptcha success");

                    // Decodes the whole captchaImage byte array into a bitmap and shows it in
                    // place of the previous one.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(getCaptchaResult.captchaImage, 0,
                            getCaptchaResult.captchaImage.length);
                    captchaImage.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult getCaptchaResult) {
                    LogUtils.log("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // Clears the typed answer as the fetch begins, so an answer to the old image
                    // is never paired with the new one.
                    captchaEdit.setText("");
                    showCaptchaLoading(true);
                }

                @Override
                public void onFinish() {
                    // onFinish always restores the image view and stops the spinner, so a failed
                    // fetch leaves the earlier image visible.
                    showCaptchaLoading(false);
                }
            });
        }
    }

    /**
     * Requires the loading icon's background to be an AnimationDrawable, or the casts below throw.
     * true hides the image and animates the spinner, and false reverses both.
     */
    private void showCaptchaLoading(boolean flag) {
        if (flag) {
            this.captchaImage.setVisibility(View.INVISIBLE);
            this.captchaLoadingIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) this.captchaLoadingIcon.getBackground()).start();
        } else {
            this.captchaImage.setVisibility(View.VISIBLE);
            this.captchaLoadingIcon.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) this.captchaLoadingIcon.getBackground()).stop();
        }
    }

    private void finishWithLoginResult() {
        Context mContext = this.viewController.getViewControllerManager().getActivity();
        this.viewController.getViewControllerManager().setFinishActivityCallbackResult(0,
                mContext.getString(ResourceHelper.getStringId(mContext, "bdp_passport_login")), null);
    }

    public View getView() {
        // The constructor already calls initView, so this normally returns the existing view. It
        // rebuilds everything, including listeners and the handler, only if rootView is null.
        if (this.rootView == null) {
            this.initView();
        }
        return this.rootView;
    }
}
