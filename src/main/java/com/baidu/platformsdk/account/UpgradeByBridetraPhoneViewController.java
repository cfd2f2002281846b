/*
 * Drives a phone-binding form that upgrades a guest account to one tied to a phone number: the
 * user enters a phone, requests an SMS code, types it and submits. The constructor inflates the
 * layout and attaches field watchers plus click handlers that all land in onClick. A get-code
 * click goes through the inner ActionListener to getValidVerifycode. A successful send starts a
 * 60-step countdown that keeps the get-code button disabled until it ends. Submitting calls
 * doUpgrade, whose server result reaches the UpgradeResultListener, except code 95, which goes to
 * the forbidden-account processor.
 */
package com.baidu.platformsdk.account;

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
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;

import java.util.Hashtable;

/**
 * 绑定手机
 */
public class UpgradeByBridetraPhoneViewController implements View.OnClickListener, View.OnTouchListener {

    /**
     * Both fields are read as plain strings only at click time and handed to getValidVerifycode or
     * doUpgrade.
     */
    private EditText edtPhone, edtVerifycode;
    private Button btnReg;
    /**
     * Clear icons; each shows only while its field is focused and non-empty, and a click empties
     * that field.
     */
    private ImageView imgPhoneDel, imgVerifycodeDel;

    /**
     * Inflated layout returned by getView, which re-runs initView if this is null.
     */
    private View rootView;
    /**
     * Host controller that supplies context, activity and loading dialog, and that the countdown
     * passes back to its callbacks as mitem.
     */
    private ViewController vc;
    /**
     * Receives code 0 and every code other than 95 from doUpgrade; when null, those results are
     * dropped after analytics.
     */
    private UpgradeResultListener upgradeCallback;
    private boolean isBaiduChannel; // 是否为百度渠道
    private Context mContext;
    private Button btnGetVerifycode;
    /**
     * Countdown that rewrites the get-code button's label; started only from the send callback in
     * getValidVerifycode.
     */
    private ResetVerifyCodeGettingHandler handler;
    /**
     * Routes get-code clicks; only actionVerifycode forwards anywhere.
     */
    private ActionListener actionListener;

    // 图片验证码
    private LinearLayout linCaptcha;
    /**
     * Captcha text, checked before sending a code only while linCaptcha is visible; cleared on
     * hide and on each image reload.
     */
    private EditText edtCaptcha;
    /**
     * Captcha image and its loading spinner are swapped by setVerifyCodeLoading; the other two
     * icons clear the field or fetch a new image.
     */
    private ImageView imgCaptcha, imgCaptchaLoading, imgCaptchaDel,
            imgChangeCaptcha;

    /**
     * The view is built immediately, so getView can be called right after construction.
     */
    public UpgradeByBridetraPhoneViewController(ViewController hostViewController,
            boolean isBaiduChannel, UpgradeResultListener callback) {
        this.vc = hostViewController;
        this.isBaiduChannel = isBaiduChannel;
        this.upgradeCallback = callback;

        initView();
    }

    /**
     * Views must be looked up before initContent runs, since it attaches listeners to all of them
     * and sets the register button's first state.
     */
    protected void initView() {
        mContext = vc.getContext();
        // No parent is given, so the view is not attached here; the caller places whatever getView
        // returns.
        rootView = LayoutInflater.from(mContext).inflate(
                ResourceHelper.getLayoutId(mContext,
                        "bdp_view_controller_account_visitor_bind_dk_phonelogin"),
                null);

        edtPhone = (EditText) rootView.findViewById(ResourceHelper.getViewId(mContext,
                "edtPhone"));
        imgPhoneDel = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                mContext, "imgPhoneDel"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceHelper.getViewId(
                mContext, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                mContext, "imgVerifycodeDel"));
        btnGetVerifycode = (Button) rootView.findViewById(ResourceHelper.getViewId(
                mContext, "btnGetVerifycode"));
        btnReg = (Button) rootView.findViewById(ResourceHelper.getViewId(mContext,
                "btnReg"));

        linCaptcha = (LinearLayout) rootView.findViewById(ResourceHelper.getViewId(
                mContext, "linCaptcha"));
        edtCaptcha = (EditText) rootView.findViewById(ResourceHelper.getViewId(
                mContext, "edtCaptcha"));
        imgCaptchaDel = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                mContext, "imgCaptchaDel"));
        imgCaptcha = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                mContext, "imgCaptcha"));
        imgCaptchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                mContext, "imgCaptchaLoading"));
        imgChangeCaptcha = (ImageView) rootView.findViewById(ResourceHelper
                .getViewId(mContext, "imgChangeCaptcha"));

        initContent();

        // Countdown bound to the host controller, which each callback receives as mitem.
        handler = new ResetVerifyCodeGettingHandler(vc);

        // actionValid and actionClose are empty, so only the get-code path does work through this
        // listener.
        actionListener = new ActionListener() {
            @Override
            public void actionVerifycode(String phone, String captcha) {
                getValidVerifycode(phone, captcha);
            }

            @Override
            public void actionValid(String phone, String verifycode) {
            }

            @Override
            public void actionClose() {
            }
        };
    }

    private void initContent() {
        // 输入框事件
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing the first digit while focused shows the icon, and deleting the
                // last digit hides it.
                if (edtPhone.isFocused() && s.length() > 0) {
                    // The tag fires only on the change from INVISIBLE to VISIBLE, so further
                    // keystrokes while the icon is already shown record nothing.
                    if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
                        // 由不显示到显示的状态改变，进行打点
                        TagRecorder.onTag(mContext, TagCodes.getTag(77));
                    }
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
                // Register-button state is recomputed after every edit.
                checkInput();
            }
        });

        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the icon even with text present, and regaining focus with
                // text shows it again; focus changes never record the tag.
                imgPhoneDel.setVisibility((hasFocus && edtPhone.getText()
                        .length() > 0) ? View.VISIBLE : View.INVISIBLE);
            }
        });

        edtVerifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone field, but hidden means GONE, so the icon frees its
                // layout space instead of keeping it.
                imgVerifycodeDel.setVisibility(edtVerifycode.isFocused()
                        && s.length() > 0 ? View.VISIBLE : View.GONE);
                checkInput();
            }
        });

        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgVerifycodeDel.setVisibility((hasFocus && edtVerifycode
                        .getText().length() > 0) ? View.VISIBLE : View.GONE);
            }
        });

        // 按钮
        imgPhoneDel.setOnClickListener(this);
        // Every click source shares onClick, which tells them apart by reference.
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        btnReg.setOnClickListener(this);

        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);

        imgCaptchaDel.setOnClickListener(this);
        imgChangeCaptcha.setOnClickListener(this);

        // Sets the register button's state before any input arrives.
        checkInput();
    }

    /**
     * 检查输入
     */
    private void checkInput() {
        // The button is enabled whatever the fields hold; empty phone or code is caught later in
        // doUpgrade with a toast.
        btnReg.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Each branch returns after its work, so one click runs exactly one branch.
        if (v == imgPhoneDel) {
            edtPhone.setText("");
            return;
        }
        if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
            return;
        }

        if (v == btnGetVerifycode) {
            // Example: after requireCaptcha, a get-code click with an empty captcha field only
            // shows a toast and sends nothing.
            if (linCaptcha.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(edtCaptcha.getEditableText())) {
                ToastUtils.show(
                        mContext,
                        ResourceHelper.getStringId(mContext,
                                "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            actionListener.actionVerifycode(edtPhone.getEditableText()
                    .toString(), edtCaptcha.getEditableText().toString());

            return;
        }

        if (v == btnReg) {
            // 打点，绑定电话
            final Hashtable<String, String> values = new Hashtable<String, String>();
            // The click is logged to both recorders before any validation, so clicks with empty
            // fields are counted too.
            values.put("actionname",
                    "guest_up_duokuphone_click");
            BiRecorder.recordEvent("sdkvdetail", values);
            StatRecorder.getInstance(vc.getActivity())
                    .record("guest_up_duokuphone_click");

            // Raw field text is passed on; doUpgrade does its own empty checks.
            doUpgrade(edtPhone.getEditableText().toString(), edtVerifycode
                    .getEditableText().toString());

            return;
        }

        if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
            return;
        }

        if (v == btnGetVerifycode) {
            if (linCaptcha.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(edtCaptcha.getEditableText())) {
                ToastUtils.show(
                        mContext,
                        ResourceHelper.getStringId(mContext,
                                "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }

            return;
        }

        // Clears the captcha field but keeps the current image.
        if (v == imgCaptchaDel) {
            edtCaptcha.setText("");
            return;
        }

        // Fetches a fresh captcha image, which also clears the captcha field.
        if (v == imgChangeCaptcha) {
            loadCaptchaImage();
            return;
        }
    }

    /**
     * An empty phone is rejected with a toast before any loading dialog or analytics; otherwise it
     * shows loading, logs the send event and asks AccountActions to send the SMS code.
     */
    private void getValidVerifycode(String phoneNo, String captcha) {

        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils
                    .show(mContext,
                            ResourceHelper.getStringId(
                                    mContext, "bdp_error_empty_phone_no"));
            return;
        }

        vc.loadStatusShow(ResourceHelper.getStringId(mContext,
                "bdp_amazing_loading"));

        // 打点：发送验证手机
        final Hashtable<String, String> values = new Hashtable<String, String>();
        values.put("actionname",
                "guest_up_duokuphone_send");
        BiRecorder.recordEvent("sdkvdetail", values);
        StatRecorder
                .getInstance(vc.getActivity())
                .record("guest_up_duokuphone_send");

        // 发送验证码
        AccountActions.sendVerifyCode(vc.getActivity(), phoneNo, "4",
                new ICallback<Void>() {
                    @Override
                    public void onCallback(int code, String info, Void result) {
                        // The loading dialog is hidden first on each callback, so no outcome
                        // leaves it on screen.
                        vc.loadStatusHide();
                        // Code 0 starts the countdown silently; code 113 starts it and also toasts
                        // the server info; any other code only toasts, leaving the button enabled
                        // for a retry.
                        if (code == 0) {
                            startCountdown();
                            return;
                        }
                        if (code == 113) {
                            startCountdown();
                        }
                        ToastUtils.show(vc.getContext(), info);
                    }
                });
    }

    /**
     * 用手机号和短信验证码升级游客账号
     * 
     * @param phoneNo
     * @param verifycode
     */
    private void doUpgrade(String phoneNo, String verifycode) {

        // Phone is checked first, so with both fields empty only the phone message appears, and
        // neither check shows the loading dialog.
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils
                    .show(mContext,
                            ResourceHelper.getStringId(
                                    mContext, "bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.show(mContext,
                    ResourceHelper.getStringId(
                            mContext, "bdp_error_empty_verifycode"));
            return;
        }

        vc.loadStatusShow(ResourceHelper.getStringId(vc.getContext(),
                "bdp_dialog_loading_login"));

        // The callback hides the loading dialog before anything else, whatever the code.
        AccountActions.upgradeByPhone(vc.getContext(), phoneNo,
                verifycode, new ICallback<Object>() {
                    @Override
                    public void onCallback(int code, String info, Object result) {
                        vc.loadStatusHide();

                        // A success is logged to both recorders before the listener is told, so it
                        // is counted even with no listener.
                        if (code == 0) {
                            // 游客升级成功打点
                            final Hashtable<String, String> values = new Hashtable<String, String>();
                            values.put("actionname",
                                    "guest_up_duokuphone_success");
                            BiRecorder.recordEvent("sdkvdetail",
                                    values);
                            StatRecorder.getInstance(vc.getActivity())
                                    .record("guest_up_duokuphone_success");

                            if (upgradeCallback == null) {
                                return;
                            }
                            upgradeCallback.onCallback(code, info,
                                    result);
                        } else if (code == 95) {
                            // Code 95 goes to AccountForbiddenProcessor with the server info; its
                            // callback is empty, and upgradeCallback is not told.
                            AccountForbiddenProcessor.process(vc.getActivity(), info,
                                    new ForbiddenCallback() {
                                        @Override
                                        public void onCallback() {
                                        }
                                    });
                        } else {
                            // Other codes reach the listener unchanged; this class shows no toast
                            // for them.
                            if (upgradeCallback == null) {
                                return;
                            }

                            upgradeCallback.onCallback(code, info,
                                    result);
                        }
                    }
                });
    }

    // 获取验证码的定时器
    public void startCountdown() {
        // Stopping first means a second successful send restarts the label at 60 instead of
        // running two countdowns.
        if (handler.isRunning()) {
            handler.stop();
        }
        handler.start();
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void stopCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
    }

    /**
     * Its three callbacks drive the shared btnGetVerifycode label and enabled state.
     */
    private class ResetVerifyCodeGettingHandler extends
            CountdownHandler<ViewController> {

        public ResetVerifyCodeGettingHandler(ViewController vc) {
            super(vc);
        }

        @Override
        protected void onStart(ViewController mitem) {
            // The format string gets 60 as its starting number, and the button stays disabled
            // until onStop.
            btnGetVerifycode.setText(mitem.getContext().getString(
                    ResourceHelper.getStringId(
                            mitem.getContext(),
                            "bdp_account_phonereg_verifycode_getting"),
                    60));
            btnGetVerifycode.setEnabled(false);
        }

        @Override
        protected void onProcess(ViewController mitem, int count) {
            // The label shows 60 minus count, so count 1 shows 59 and count 59 shows 1; reaching
            // 60, or the host activity finishing, stops the handler.
            if (count < 60
                    && !mitem.getActivity().isFinishing()) {
                btnGetVerifycode.setText(mitem.getContext().getString(
                        ResourceHelper.getStringId(
                                mitem.getContext(),
                                "bdp_account_phonereg_verifycode_getting"),
                        (60 - count)));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(ViewController mitem) {
            // Uses the resource-id overload of setText, then re-enables the button for another
            // request.
            btnGetVerifycode.setText(ResourceHelper.getStringId(mitem.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            btnGetVerifycode.setEnabled(true);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public View getView() {
        // Rebuilds the whole view and rewires its listeners if the layout is missing.
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    /**
     * Callbacks for the form's get-code, validate and close actions.
     */
    public static interface ActionListener {
        public void actionVerifycode(String phone, String captcha);

        public void actionValid(String phone, String verifycode);

        public void actionClose();
    }

    /**
     * Clearing the text keeps a stale value from lingering; once hidden, get-code clicks skip the
     * captcha check.
     */
    public void hideCaptcha() {
        linCaptcha.setVisibility(View.GONE);
        edtCaptcha.setText("");
    }

    /**
     * Shows the row, focuses its input and fetches the first image, after which get-code clicks
     * need a captcha entry.
     */
    public void requireCaptcha() {
        linCaptcha.setVisibility(View.VISIBLE);
        edtCaptcha.requestFocus();
        loadCaptchaImage();
    }

    // 从pass中加载图形验证码
    private void loadCaptchaImage() {
        // Fetches only when the Sapi account service holds a non-empty captcha key; otherwise the
        // image and field are left unchanged and no spinner appears.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance()
                .getAccountService().getCaptchaKey())) {
            SapiAccountManager
                    .getInstance()
                    .getAccountService()
                    .getCaptcha(
                            new SapiCallback<GetCaptchaResult>() {
                                @Override
                                public void onStart() {
                                    // Any earlier entry is cleared because it will not match the
                                    // new image.
                                    edtCaptcha.setText("");
                                    setVerifyCodeLoading(true);
                                }

                                @Override
                                public void onSuccess(
                                        GetCaptchaResult getCaptchaResult) {
                                    LogUtils.logMessage(
                                            "BaiduPlatformSDK",
                                            "pass getCaptcha success");

                                    // 显示验证码
                                    {
                                        // The returned bytes are decoded whole into a bitmap for
                                        // the captcha image view.
                                        Bitmap image = BitmapFactory
                                                .decodeByteArray(
                                                        getCaptchaResult.captchaImage,
                                                        0,
                                                        getCaptchaResult.captchaImage.length);
                                        imgCaptcha
                                                .setImageBitmap(image);
                                    }
                                }

                                @Override
                                public void onFailure(
                                        GetCaptchaResult getCaptchaResult) {
                                    // A failure is only logged; the user sees no message, and the
                                    // earlier image comes back when onFinish shows the image view
                                    // again.
                                    LogUtils.logMessage(
                                            "BaiduPlatformSDK",
                                            "pass getCaptcha fail");
                                }

                                @Override
                                public void onFinish() {
                                    // Restores the image view and stops the spinner started in
                                    // onStart.
                                    setVerifyCodeLoading(false);
                                }
                            });
        }
    }

    /**
     * Swaps image and spinner; the spinner's background must be an AnimationDrawable, or the cast
     * throws ClassCastException.
     */
    private void setVerifyCodeLoading(boolean isLoading) {
        if (isLoading) {
            imgCaptcha.setVisibility(View.INVISIBLE);
            imgCaptchaLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imgCaptchaLoading
                    .getBackground();
            animationDrawable.start();
        } else {
            imgCaptcha.setVisibility(View.VISIBLE);
            imgCaptchaLoading.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imgCaptchaLoading
                    .getBackground();
            animationDrawable.stop();
        }
    }

    /**
     * Reports result code 0, the localized passport-login string and a null payload to the
     * manager's finish-activity callback, looking the string up through the manager's activity.
     */
    private void finishWithSuccess() {
        Context ownerActivity = vc.getViewControllerManager().getActivity();

        vc.getViewControllerManager()
                .setFinishActivityCallbackResult(
                        0,
                        ownerActivity.getString(ResourceHelper.getStringId(
                                ownerActivity, "bdp_passport_login")), null);
    }
}
