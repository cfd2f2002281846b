/*
 * Runs a screen that upgrades a guest account by binding a phone number. It inflates a layout,
 * wires the phone, SMS-code and image-captcha fields, and sends taps into two network flows. The
 * get-code button goes through the ActionListener built in initView to getValidVerifycode, which
 * sends a code through AccountActions and starts a countdown that disables the button until it
 * ends. The register button calls doUpgrade, which checks the input, calls
 * AccountActions.upgradeByPhone and passes most results to the UpgradeResultListener given to the
 * constructor. Outside callers show or hide the captcha row with requireCaptcha and hideCaptcha,
 * and its image comes from the Sapi account service.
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
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.action.AccountActions;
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

/**
 * Serves as the click listener for every tappable view on the screen, and onClick tells the views
 * apart by identity.
 */
public class UpgradeByRegisterBridetraPhoneViewController implements View.OnClickListener, View.OnTouchListener {

    /**
     * Supplies the context, the activity, the loading dialog and the owning manager, and every
     * network callback reads it.
     */
    private ViewController vc;
    private Context mContext;
    private View rootView;

    private EditText edtPhone;
    private ImageView imgPhoneDel;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private Button btnGetVerifycode;
    private Button btnReg;

    private LinearLayout linCaptcha;
    private EditText edtCaptcha;
    private ImageView imgCaptchaDel;
    private ImageView imgCaptcha;
    private ImageView imgCaptchaLoading;
    private ImageView imgChangeCaptcha;

    private boolean isBaiduChannel;
    /**
     * May be null, so doUpgrade checks it before each call.
     */
    private UpgradeResultListener upgradeCallback;


    /**
     * Assigned in initView, and only its actionVerifycode method does any work.
     */
    private ActionListener actionListener;

    // 取号倒计时显示
    private ResetVerifyCodeGettingHandler handler;

    /**
     * Builds the whole view at once through initView, so getView returns the already inflated
     * root.
     */
    public UpgradeByRegisterBridetraPhoneViewController(ViewController vc, boolean isBaiduChannel,
            UpgradeResultListener upgradeCallback) {
        this.vc = vc;
        this.isBaiduChannel = isBaiduChannel;
        this.upgradeCallback = upgradeCallback;
        initView();
    }

    protected void initView() {
        // The context must be set before inflation because ResourceHelper resolves the layout and
        // the ids by name against it.
        mContext = vc.getContext();

        // Inflated with a null parent, so whoever calls getView must attach rootView to a
        // container.
        rootView = LayoutInflater.from(mContext).inflate(
                ResourceHelper.getLayoutId(mContext,
                        "bdp_view_controller_account_visitor_bind_dk_phone"), null);

        // Each id is looked up by its string name, so these strings must match the view names in
        // the inflated layout.
        edtPhone = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtPhone"));
        imgPhoneDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgPhoneDel"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceHelper
                .getId(mContext, "imgVerifycodeDel"));
        btnGetVerifycode = (Button) rootView.findViewById(ResourceHelper
                .getId(mContext, "btnGetVerifycode"));
        btnReg = (Button) rootView.findViewById(ResourceHelper.getId(mContext, "btnReg"));

        linCaptcha = (LinearLayout) rootView.findViewById(ResourceHelper.getId(mContext, "linCaptcha"));
        edtCaptcha = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtCaptcha"));
        imgCaptchaDel = (ImageView) rootView.findViewById(ResourceHelper
                .getId(mContext, "imgCaptchaDel"));
        imgCaptcha = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgCaptcha"));
        imgCaptchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(
                mContext, "imgCaptchaLoading"));
        imgChangeCaptcha = (ImageView) rootView.findViewById(ResourceHelper
                .getId(mContext, "imgChangeCaptcha"));


        // Runs after every lookup above because it attaches listeners to these views.
        initContent();

        // The handler gets vc so that its callbacks can reach the context and the activity.
        handler = new ResetVerifyCodeGettingHandler(vc);

        // actionVerifycode forwards to getValidVerifycode, and the other two methods are empty, so
        // registration goes straight from onClick to doUpgrade.
        actionListener = new ActionListener() {

            @Override
            public void actionValid(String phone, String verifycode) {}

            @Override
            public void actionVerifycode(String phone, String captcha) {
                getValidVerifycode(phone, captcha);
            }

            @Override
            public void actionClose() {}

        };
    }

    private void initContent() {
        edtPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and is not empty. The tag is
                // recorded only when the icon changes from INVISIBLE to visible, so typing further
                // characters does not record it again.
                if (edtPhone.isFocused() && s.length() > 0) {
                    if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(mContext, TagCodes.getTag(77));
                    }
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
                checkInput();
            }
        });

        // Uses the same rule on focus changes, so leaving the field hides the icon and returning
        // to it with text shows the icon again.
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPhone.getText().length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        edtVerifycode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Follows the same rule as the phone field but uses GONE, which frees the icon's
                // layout space, and records no tag.
                if (edtVerifycode.isFocused() && s.length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });

        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtVerifycode.getText().length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
            }
        });


        // Every click on these views goes to onClick, where the first branch whose view matches by
        // reference handles it.
        imgPhoneDel.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        btnReg.setOnClickListener(this);

        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);

        imgCaptchaDel.setOnClickListener(this);
        imgChangeCaptcha.setOnClickListener(this);

        // Called once here so the register button has its state before any typing.
        checkInput();
    }

    /**
     * Enables the register button whatever the fields hold, and doUpgrade performs the empty
     * checks instead.
     */
    private void checkInput() {
        btnReg.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v == imgPhoneDel) {
            edtPhone.setText("");
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            // While the captcha row is visible, an empty captcha stops the request with a toast.
            // While it is hidden, the captcha text is still passed on, and it is empty after
            // hideCaptcha.
            if (linCaptcha.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(edtCaptcha.getEditableText())) {
                ToastUtils.show(
                        mContext,
                        ResourceHelper.getStringId(mContext,
                                "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            // Goes through actionListener, and getValidVerifycode ignores the captcha argument it
            // receives.
            actionListener.actionVerifycode(edtPhone.getEditableText().toString(), edtCaptcha
                    .getEditableText().toString());
        } else if (v == btnReg) {
            // The event is logged before any check, so it counts taps that doUpgrade later rejects
            // for empty input.
            StatRecorder.getInstance(vc.getActivity())
                    .onEvent("guest_reg_duokuphone_click");
            doUpgrade(edtPhone.getEditableText().toString(), edtVerifycode.getEditableText()
                    .toString());
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            if (linCaptcha.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(edtCaptcha.getEditableText())) {
                ToastUtils.show(
                        mContext,
                        ResourceHelper.getStringId(mContext,
                                "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }

        } else if (v == imgCaptchaDel) {
            // Clears only the typed captcha and keeps the current image.
            edtCaptcha.setText("");

        } else if (v == imgChangeCaptcha) {
            // Fetches a new captcha image through loadCaptchaImage.
            loadCaptchaImage();
        }
    }

    /**
     * Checks only that the phone is not empty and leaves format checks to the server. The loading
     * status shown below is hidden first in the callback, whatever the result.
     */
    private void getValidVerifycode(String phone, String captcha) {

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(
                    mContext, "bdp_error_empty_phone_no"));
            return;
        }

        // Logged only after the phone passes the empty check.
        StatRecorder.getInstance(vc.getActivity())
                .onEvent("guest_reg_duokuphone_send");

        vc.loadStatusShow(ResourceHelper.getStringId(mContext, "bdp_amazing_loading"));

        // The fixed argument "3" is passed as it stands to sendVerifyCode.
        AccountActions.sendVerifyCode(vc.getActivity(), phone, "3", new ICallback<Void>() {

            @Override
            public void onCallback(int ret, String msg, Void data) {
                vc.loadStatusHide();
                // Result 0 starts the countdown silently, and 113 starts it and also shows the
                // server message. Any other code only shows the message, which leaves the button
                // enabled so the user can try again.
                if (ret == 0) {
                    startCountdown();
                } else if (ret == 113) {
                    startCountdown();
                    ToastUtils.show(vc.getContext(), msg);
                } else {
                    ToastUtils.show(vc.getContext(), msg);
                }
            }
        });

    }

    /**
     * Checks the phone and then the code, and stops at the first empty one, so each tap shows at
     * most one toast.
     */
    private void doUpgrade(String phone, String verifycode) {

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(
                    mContext,
                    ResourceHelper.getStringId(mContext,
                            "bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(verifycode)) {
            ToastUtils
                    .show(mContext, ResourceHelper
                            .getStringId(mContext,
                                    "bdp_error_empty_verifycode"));
            return;
        }

        // The callback hides this dialog before it looks at the result, so the dialog never
        // outlives the request.
        vc.loadStatusShow(ResourceHelper.getStringId(
                vc.getContext(), "bdp_dialog_loading_login"));

        AccountActions.upgradeByPhone(vc.getContext(),
                phone, verifycode, new ICallback<Object>() {

                    @Override
                    public void onCallback(final int ret, final String msg,
                            Object data) {
                        vc.loadStatusHide();
                        // On success the event is logged and control falls through to the shared
                        // listener call at the end, and a null listener ends the flow silently.
                        if (ret == 0) {
                            StatRecorder.getInstance(vc
                                    .getActivity()).onEvent("guest_reg_duokuphone_success");
                            if (upgradeCallback == null) {
                                return;
                            }
                        } else if (ret == 95) {
                            AccountForbiddenProcessor.handle(vc.getActivity(),
                                    msg, new ForbiddenCallback() {

                                        @Override
                                        public void onCallback() {
                                        }

                                    });
                            return;
                        } else {
                            if (upgradeCallback == null) {
                                return;
                            }
                        }
                        // Reached on success and on every code except 95, and the listener gets
                        // the raw ret, msg and data.
                        upgradeCallback.onCallback(ret, msg, data);
                    }
                });

    }

    /**
     * 倒计时显示,完成通知按钮可点再次取号
     */
    private class ResetVerifyCodeGettingHandler extends CountdownHandler<ViewController> {

        public ResetVerifyCodeGettingHandler(ViewController vc) {
            super(vc);
        }

        /**
         * Shows the full 60 in the formatted label and disables the button, so no second code can
         * be requested while the countdown runs.
         */
        @Override
        protected void onStart(ViewController vc) {
            btnGetVerifycode.setText(vc.getContext().getString(
                    ResourceHelper
                            .getStringId(vc.getContext(),
                                    "bdp_account_phonereg_verifycode_getting"),
                    60));
            btnGetVerifycode.setEnabled(false);
        }

        @Override
        protected void onProcess(ViewController vc, int seconds) {
            // Treats seconds as elapsed time: at 15 the label shows 45, and at 60, or once the
            // activity is finishing, stop() ends the countdown.
            if (seconds < 60 && !vc.getActivity().isFinishing()) {
                btnGetVerifycode.setText(vc
                        .getContext()
                        .getString(
                                ResourceHelper
                                        .getStringId(vc.getContext(),
                                                "bdp_account_phonereg_verifycode_getting"),
                                (60 - seconds)));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(ViewController vc) {
            // Puts back the re-get label and enables the button again.
            btnGetVerifycode
                    .setText(ResourceHelper.getStringId(
                            vc.getContext(),
                            "bdp_account_phonereg_verifycode_reget"));
            btnGetVerifycode.setEnabled(true);
        }

    }

    /**
     * Stops a countdown that is already running before starting, so a repeat call starts over from
     * 60.
     */
    public void startCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
        handler.start();
    }

    /**
     * Does nothing when no countdown is running, because of the isRunning check.
     */
    public void stopCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
    }


    /**
     * Clears the captcha text so an old value is not sent with later code requests.
     */
    public void hideCaptcha() {
        linCaptcha.setVisibility(View.GONE);
        edtCaptcha.setText("");
    }

    /**
     * Moves focus to the captcha field and starts loading an image for it.
     */
    public void requireCaptcha() {
        linCaptcha.setVisibility(View.VISIBLE);
        edtCaptcha.requestFocus();
        loadCaptchaImage();
    }

    private void loadCaptchaImage() {
        SapiAccountManager passportAccountManager = SapiAccountManager.getInstance();
        // Without a captcha key the method returns before any request, so the spinner never shows
        // and the current image stays.
        String captchaKey = passportAccountManager.getAccountService().getCaptchaKey();

        if (TextUtils.isEmpty(captchaKey)) {
            return;
        }

        passportAccountManager.getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
            @Override
            public void onSuccess(final GetCaptchaResult result) {
                LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                // Decodes the whole returned byte array, from offset 0, into the bitmap that is
                // shown.
                Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0,
                        result.captchaImage.length);
                imgCaptcha.setImageBitmap(bitmap);
            }

            // On failure the method only logs, and onFinish still swaps the spinner back to the
            // image view.
            @Override
            public void onFailure(final GetCaptchaResult result) {
                LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
            }

            @Override
            public void onStart() {
                // Clears any typed captcha when a new image starts loading, since the old answer
                // belongs to the previous image.
                edtCaptcha.setText("");
                setVerifyCodeLoading(true);
            }

            @Override
            public void onFinish() {
                setVerifyCodeLoading(false);
            }
        });
    }

    /**
     * Swaps the image view and the spinner. The loading view's background must be an
     * AnimationDrawable, or the cast fails.
     */
    private void setVerifyCodeLoading(boolean isLoading) {
        if (isLoading) {
            imgCaptcha.setVisibility(View.INVISIBLE);
            imgCaptchaLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animation = (AnimationDrawable) imgCaptchaLoading.getBackground();
            animation.start();
        } else {
            imgCaptcha.setVisibility(View.VISIBLE);
            imgCaptchaLoading.setVisibility(View.INVISIBLE);
            AnimationDrawable animation = (AnimationDrawable) imgCaptchaLoading.getBackground();
            animation.stop();
        }
    }

    /**
     * Lists the actions the screen can emit, and here only the anonymous instance from initView
     * implements it.
     */
    public interface ActionListener {
        void actionValid(String phone, String verifycode);

        void actionVerifycode(String phone, String captcha);

        void actionClose();


    }

    /**
     * Sets the manager's finish result to 0 with the login string as the message and null data.
     */
    private void finishWithSuccess() {
        Context activity = vc.getViewControllerManager()
                .getActivity();
        vc.getViewControllerManager()
                .setFinishActivityCallbackResult(0,
                        activity.getString(ResourceHelper
                                .getStringId(activity,
                                        "bdp_passport_login")), null);
    }

    /**
     * Inflates again only when rootView is null, and it is set once the constructor has run.
     */
    public View getView() {
        if (rootView == null)
            initView();
        return rootView;
    }

    /**
     * Returns false, which leaves each touch to the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
