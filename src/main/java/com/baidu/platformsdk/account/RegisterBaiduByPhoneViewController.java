/*
 * Runs a phone-number login screen: the user enters a phone number, requests an SMS dynamic
 * password (solving an image captcha when the account service asks for one), then submits the
 * code. The code goes to SapiAccountManager's dynamicPwdLogin, and on success the session's bduss
 * is passed to AccountActions.loginWithBduss, whose result code decides between reporting success
 * to the ViewControllerManager, forbidden-account handling and a toast. onCreateView must run
 * before anything else, because it binds every view field, wires the listeners, and creates the
 * countdown handler and the ActionListener that the click handler relies on. The countdown handler
 * and the captcha row are shared state: requesting a code starts the countdown on
 * btnGetVerifycode, and the captcha row's visibility decides whether a captcha answer is required
 * before the next request.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;

/**
 * 验证码登录手机注册Controller
 */
public class RegisterBaiduByPhoneViewController extends ViewController implements View.OnClickListener, View.OnTouchListener {

    private View rootView;
    private Context mContext;
    private EditText edtPhone;
    private ImageView imgPhoneDel;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private Button btnReg;
    /**
     * Holds the button from this instance's onCreateView; the countdown handler writes to this
     * reference.
     */
    private Button btnGetVerifycode;
    private LinearLayout linCaptcha;
    private EditText edtCaptcha;
    private ImageView imgCaptcha;
    private ImageView imgChangeCaptcha;
    private ImageView imgCaptchaLoading;
    private ImageView imgCaptchaDel;
    /**
     * Created in onCreateView; startCountdown and stopCountdown dereference it, so they can only
     * be used after the view exists.
     */
    private ResetVerifyCodeGettingHandler handler;
    /**
     * Only actionVerifycode does work in the instance built in onCreateView; the get-code click is
     * routed through it rather than calling getValidVerifycode directly.
     */
    private ActionListener actionListener;

    public RegisterBaiduByPhoneViewController(
            ViewControllerManager viewControllerManager) {
        super(viewControllerManager);

    }

    @Override
    protected View onCreateView(Activity activity) {
        // The context comes from getActivity(), not the activity parameter, and every resource
        // lookup below uses it.
        mContext = getActivity();
        // Inflating with a null parent means the root's layout_ attributes are not applied until
        // the view is attached by the caller.
        rootView = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayoutId(mContext, "bdp_view_controller_account_phonereg_bd_new"), null);

        // Views are looked up by resource name through ResourceHelper, so each string here must
        // match an id in the inflated layout.
        edtPhone = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtPhone"));
        imgPhoneDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgPhoneDel"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgVerifycodeDel"));
        btnGetVerifycode = (Button) rootView.findViewById(ResourceHelper.getId(mContext, "btnGetVerifycode"));
        btnReg = (Button) rootView.findViewById(ResourceHelper.getId(mContext, "btnReg"));
        linCaptcha = (LinearLayout) rootView.findViewById(ResourceHelper.getId(mContext, "linCaptcha"));
        edtCaptcha = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtCaptcha"));
        imgCaptchaDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgCaptchaDel"));
        imgCaptcha = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgCaptcha"));
        imgCaptchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgCaptchaLoading"));
        imgChangeCaptcha = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgChangeCaptcha"));

        // Must follow the lookups above, because the listeners added in initContent reference
        // these fields.
        initContent();

        handler = new ResetVerifyCodeGettingHandler(this);

        // Anonymous boundary implementation; actionValid and actionClose are intentionally empty
        // here, while registration goes through doValid from onClick.
        actionListener = new ActionListener() {
            @Override
            public void actionVerifycode(String phoneNumber, String captcha) {
                getValidVerifycode(phoneNumber, captcha);
            }

            @Override
            public void actionValid(String phoneNumber, String verifyCode) {
            }

            @Override
            public void actionClose() {
            }
        };

        return rootView;
    }

    private void initContent() {
        //监听输入
        edtPhone.addTextChangedListener(new TextWatcher() {
            //Edittext输入结束的调用
            @Override
            public void afterTextChanged(Editable s) {
                //输入结束显示删除按钮
                if (edtPhone.isFocused() && s.length() > 0) {
                    // Logs tag 77 only on the transition of the delete icon from INVISIBLE to
                    // VISIBLE, not on every keystroke: typing "1", "3", "8" logs once; clearing
                    // the field hides the icon, so typing again logs again.
                    if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(mContext, TagCodes.getCode(77)); //用户输入手机号码统计
                    }
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }

                //检查能否注册
                checkInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });
        //edtPhone焦点改变时
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获得焦点时显示删除按钮
                if (hasFocus && edtPhone.getText().length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        //监听输入
        edtVerifycode.addTextChangedListener(new TextWatcher() {
            //Edittext输入结束的调用
            @Override
            public void afterTextChanged(Editable s) {
                //输入结束显示删除按钮
                if (edtVerifycode.isFocused() && s.length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }

                //检查能否注册
                checkInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });
        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获得焦点时显示删除按钮
                if (hasFocus && edtVerifycode.getText().length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
            }
        });

        //添加点击监听
        imgPhoneDel.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        // Every registered view routes to onClick, which tells them apart by reference.
        imgCaptchaDel.setOnClickListener(this);
        imgChangeCaptcha.setOnClickListener(this);

        //检查能否注册
        checkInput();
    }

    /**
     * 检查输入, 是否允许注册按钮可点击
     */
    private void checkInput() {
        // Leaves the register button enabled regardless of input; empty phone or code is rejected
        // later by doValid with a toast.
        btnReg.setEnabled(true);
    }

    //按钮点击监听
    @Override
    public void onClick(View v) {
        // Dispatch compares view references in order, and the first matching branch handles the
        // click.
        if (v == imgPhoneDel) {
            edtPhone.setText("");
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            // While the captcha row is visible an empty answer blocks the request; while hidden,
            // the captcha text (cleared by hideCaptcha) is still passed along.
            if ((linCaptcha.getVisibility() == View.VISIBLE) && (TextUtils.isEmpty(edtCaptcha.getEditableText()))) {
                ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            actionListener.actionVerifycode(edtPhone.getEditableText().toString(), edtCaptcha.getEditableText().toString());
        } else if (v == btnReg) {
            doValid(edtPhone.getEditableText().toString(), edtVerifycode.getEditableText().toString());
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            if ((linCaptcha.getVisibility() == View.VISIBLE) && (TextUtils.isEmpty(edtCaptcha.getEditableText()))) {
                ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
        } else if (v == imgCaptchaDel) {
            edtCaptcha.setText("");
        } else if (v == imgChangeCaptcha) {
            // Fetches a fresh captcha image; the typed answer is cleared in the request's onStart.
            loadCaptchaImage();
        }
    }

    /**
     * 获取验证码.
     */
    private void getValidVerifycode(String phoneNumber, String captcha) {
        // Only emptiness is checked before the network call; no format check is done on the
        // number.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_error_empty_phone_no"));
            return;
        }

        // onStart starts the countdown before the server answers, so the button is disabled
        // immediately; the failure and captcha-required paths stop it again, re-enabling the
        // button.
        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {

            @Override
            public void onSuccess(GetDynamicPwdResult result) {
                ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_account_phonereg_sent_verifycode"));
                // Hiding the row also clears its text, so the next request sends no captcha until
                // the service asks for one again.
                hideCaptcha();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                startCountdown();
            }

            @Override
            public void onFailure(GetDynamicPwdResult result) {
                if (result != null) {
                    // Result code 6 shows the captcha row just like onCaptchaRequired, and the
                    // message is still toasted below.
                    if (result.getResultCode() == 6) {
                        requireCaptcha();
                    }

                    LogUtils.logDebug("BaiduPlatformSDK", "pass send valid verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                    ToastUtils.show(mContext, result.getResultMsg());
                }
                // Runs even when result is null, so the button never stays locked after a failure.
                stopCountdown();
            }

            @Override
            public void onCaptchaRequired(GetDynamicPwdResult result) {
                requireCaptcha();
                stopCountdown();
            }
        }, phoneNumber, captcha);
    }

    /**
     * Rejects an empty phone or code with a toast, then submits both to dynamicPwdLogin; onStart
     * and onFinish bracket a loading status, and success continues with the same phone number.
     */
    private void doValid(String phoneNumber, String verifycode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_error_empty_verifycode"));
            return;
        }

        DynamicPwdLoginCallback dynamicPwdLoginCallback = new DynamicPwdLoginCallback() {

            @Override
            public void onSuccess(DynamicPwdLoginResult result) {
                // The phone number captured from doValid's parameter is reused for the SDK login.
                doBaiduLogin(phoneNumber);
            }

            @Override
            public void onStart() {
                loadStatusShow(null);
            }

            @Override
            public void onFinish() {
                loadStatusHide();
            }

            @Override
            public void onFailure(DynamicPwdLoginResult result) {
                LogUtils.logDebug("BaiduPlatformSDK", "pass sms login failed. result: " + result.getResultCode() + ", " + result.getResultMsg());

                ToastUtils.show(mContext, result.getResultMsg());
            }
        };
        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(dynamicPwdLoginCallback, phoneNumber, verifycode);
    }

    /**
     * 做百度账号的实际登录.
     */
    private void doBaiduLogin(String phoneNumber) {
        // The only caller is doValid's success path, which has already rejected an empty number,
        // so this check passes from there.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_error_empty_phone_no"));
            return;
        }

        // Shows a loading status with the account-created login message; the login callback hides
        // it before branching on the result.
        loadStatusShow(
                ResourceHelper.getStringId(mContext, "bdp_dialog_loading_account_created_login"));

        // Reads the bduss session value set up by the dynamic password login and hands it, with
        // the phone number, to the SDK's own login.
        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        AccountActions.loginWithBduss(mContext, phoneNumber, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc,
                                   Object extraData) {
                loadStatusHide();
                // 0 finishes with success, 95 hands resultDesc to AccountForbiddenProcessor with
                // an empty callback, and any other code just toasts resultDesc.
                if (resultCode == 0) {
                    finishWithSuccess();
                } else if (resultCode == 95) { //账号被封禁
                    AccountForbiddenProcessor.process(getContext(), resultDesc, new ForbiddenCallback() {

                        @Override
                        public void onCallback() {
                        }
                    });
                } else {
                    ToastUtils.show(mContext, resultDesc);
                }
            }
        });

    }

    /**
     * 启动重取验证码按钮的倒计时
     */
    public void startCountdown() {
        // Stopping a running countdown first makes a repeated request restart from the beginning,
        // so the button shows the full 60 again.
        if (handler.isRunning()) {
            handler.stop();
        }

        handler.start();
    }

    /**
     * 停止重取验证码按钮的倒计时
     */
    public void stopCountdown() {
        // Stop is issued only while running; onFailure and onCaptchaRequired call this whether or
        // not a countdown was started.
        if (handler.isRunning()) {
            handler.stop();
        }
    }

    /**
     * 隐藏验证码
     */
    public void hideCaptcha() {
        // GONE removes the row from the layout; clearing the text matters because onClick sends
        // edtCaptcha's text with the next request even when the row is hidden.
        linCaptcha.setVisibility(View.GONE);
        edtCaptcha.setText("");
    }

    /**
     * 显示并刷新验证码
     */
    public void requireCaptcha() {
        // Shows the row, moves focus to the answer field, and loads a new image; the image call
        // does nothing without a captcha key.
        linCaptcha.setVisibility(View.VISIBLE);
        edtCaptcha.requestFocus();

        loadCaptchaImage();
    }

    /**
     * 重新获取验证码图片并显示
     */
    private void loadCaptchaImage() {
        // Only requests an image when the account service holds a captcha key; otherwise
        // imgCaptcha keeps whatever bitmap it had.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onStart() {
                    // A new image invalidates any typed answer, so the field is cleared before the
                    // spinner replaces the image.
                    edtCaptcha.setText("");
                    setVerifyCodeLoading(true);
                }

                @Override
                public void onSuccess(GetCaptchaResult getCaptchaResult) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                    // decodeByteArray returns null for bytes it cannot decode, in which case
                    // setImageBitmap clears the image.
                    Bitmap bitMap = BitmapFactory.decodeByteArray(getCaptchaResult.captchaImage, 0, getCaptchaResult.captchaImage.length);
                    imgCaptcha.setImageBitmap(bitMap);
                }

                @Override
                public void onFinish() {
                    // Restores the image view whether or not the fetch succeeded; a failure only
                    // logs, leaving the previous bitmap showing.
                    setVerifyCodeLoading(false);
                }

                @Override
                public void onFailure(GetCaptchaResult getCaptchaResult) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                }
            });
        }
    }

    /**
     * Swaps the captcha image and the loading spinner; imgCaptchaLoading's background must be an
     * AnimationDrawable, otherwise the cast throws ClassCastException.
     */
    private void setVerifyCodeLoading(boolean flag) {
        if (flag) {
            imgCaptcha.setVisibility(View.INVISIBLE);
            imgCaptchaLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imgCaptchaLoading.getBackground();
            animationDrawable.start();
        } else {
            imgCaptcha.setVisibility(View.VISIBLE);
            imgCaptchaLoading.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imgCaptchaLoading.getBackground();
            animationDrawable.stop();
        }
    }

    /**
     * 验证码登录的边界接口
     */
    public interface ActionListener {
        /**
         * Receives the raw text of the phone and captcha fields from the get-code click.
         */
        public void actionVerifycode(String phoneNumber, String captcha);

        public void actionValid(String phoneNumber, String verifyCode);

        public void actionClose();
    }

    /**
     * 控制重取验证码按钮的倒计时的内部类.
     */
    private class ResetVerifyCodeGettingHandler extends CountdownHandler<ViewController> {

        /**
         * The controller passed here is handed back to onStart, onProcess and onStop by
         * CountdownHandler.
         */
        public ResetVerifyCodeGettingHandler(ViewController controller) {
            super(controller);
        }

        @Override
        protected void onStart(ViewController controller) {
            // The format string receives the remaining count, starting at 60, and the button is
            // disabled so no second request can be sent during the countdown.
            btnGetVerifycode.setText(controller.getContext().getString(
                    ResourceHelper
                            .getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"),
                    60));
            btnGetVerifycode.setEnabled(false);
        }


        @Override
        protected void onStop(ViewController controller) {
            // Passes a string resource id, which Button.setText(int) resolves to the "reget" text,
            // and re-enables the button.
            btnGetVerifycode.setText(
                    ResourceHelper.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
            btnGetVerifycode.setEnabled(true);
        }


        @Override
        protected void onProcess(ViewController controller, int step) {
            // Remaining count is 60 - step: step 1 shows 59, step 59 shows 1, and step 60 stops
            // instead of showing 0; a finishing activity also stops it so the dying UI is not
            // updated.
            if (step >= 60 || controller.getActivity().isFinishing()) {
                stop();
                return;
            } else {
                btnGetVerifycode.setText(controller.getContext().getString(
                        ResourceHelper
                                .getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"),
                        60 - step));
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed, so the view's normal handling still
        // runs.
        return false;
    }

    private void finishWithSuccess() {
        // Reports success to the ViewControllerManager with code 0, the "bdp_passport_login"
        // string as the description and no extra data.
        Context activity = getViewControllerManager().getActivity();
        getViewControllerManager().setFinishActivityCallbackResult(0,
                activity
                        .getString(ResourceHelper.getStringId(activity, "bdp_passport_login")),
                null);
    }

}
