/*
 * Drives the phone verification screen: a prefilled phone number, a field for the SMS code, and an
 * image captcha row that can be shown or hidden on demand. The SMS code itself is never requested
 * here; user actions are reported through ActionListener, and the owner reacts by calling
 * startCountdown, stopCountdown, requireCaptcha or hideCaptcha. onCreateView binds the widgets,
 * onInitView wires the listeners and at once asks for a first code with a null captcha, and
 * onClick routes every tap. The captcha image is the only thing fetched here, through the SAPI
 * account service.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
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

import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;

/**
 * 手机验证界面
 */
public class DownlinkSmsValidViewController extends ViewController implements View.OnClickListener {
    /**
     * Callbacks the owner implements; each user action on this screen ends in one of these calls,
     * with field text passed as plain strings.
     */
    public static interface ActionListener {
        // 点击获取验证码
        void actionVerifycode(String phoneNumber, String captcha);

        // 点击下一步
        void actionValid(String phoneNumber, String verifycode);

        // 点击关闭
        void actionClose();
    }

    /**
     * 倒计时
     */
    private static class ResetVerifyCodeGettingHandler extends CountdownHandler<DownlinkSmsValidViewController> {
        /**
         * Binds the countdown to this controller; the hooks below receive it as t and update its
         * get-code button.
         */
        public ResetVerifyCodeGettingHandler(DownlinkSmsValidViewController t) {
            super(t);
        }

        /**
         * Shows the waiting label formatted with 60 and disables the button, so no second request
         * can be made while the countdown runs.
         */
        @Override
        protected void onStart(DownlinkSmsValidViewController t) {
            t.btnGetVerifycode.setText( //
                    t.getContext().getString( //
                            ResourceHelper.getStringId(t.getContext(), "bdp_account_phonereg_verifycode_getting"), //
                            60));
            t.btnGetVerifycode.setEnabled(false);
        }

        @Override
        protected void onProcess(DownlinkSmsValidViewController t, int count) {
            // Each tick shows 60 minus the tick count, e.g. count 15 gives 45; once count reaches
            // 60, or the activity is finishing, stop() is called instead of updating the label.
            if (count < 60 && !t.getActivity().isFinishing()) {
                t.btnGetVerifycode.setText( //
                        t.getContext().getString( //
                                ResourceHelper.getStringId(t.getContext(), "bdp_account_phonereg_verifycode_getting"), //
                                60 - count));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(DownlinkSmsValidViewController t) {
            // reset the button state
            t.btnGetVerifycode.setText( //
                    ResourceHelper.getStringId(t.getContext(), "bdp_account_phonereg_verifycode_reget"));
            // Re-enabling here ends the lock set in onStart.
            t.btnGetVerifycode.setEnabled(true);
        }
    }

    /**
     * Number given at construction; it prefills the phone field and is used for the automatic
     * first code request in onInitView.
     */
    private String phoneNumber;

    private ActionListener actionListener;

    /**
     * One countdown per controller, created in the constructor and reused by startCountdown and
     * stopCountdown.
     */
    private ResetVerifyCodeGettingHandler handler;

    // 关闭
    private ImageView imgClose;

    // 手机号码
    private EditText edtPhone;

    // 删除手机号码
    private ImageView imgPhoneDel;

    // 验证码
    private EditText edtVerifycode;

    // 删除验证码
    private ImageView imgVerifycodeDel;

    // 获取验证码
    private Button btnGetVerifycode;

    // 验证码框
    private LinearLayout linCaptcha;

    // 验证码
    private EditText edtCaptcha;

    // 删除验证码
    private ImageView imgCaptchaDel;

    // 图形验证码
    private ImageView imgCaptcha;

    // 验证码读取
    private ImageView imgCaptchaLoading;

    // 变更验证码
    private ImageView imgChangeCaptcha;

    // 下一步
    private Button btnSubmit;

    public DownlinkSmsValidViewController(ViewControllerManager manager, String phoneNumber,
            ActionListener actionListener) {
        super(manager);

        // Rejecting a null listener here lets the init and click paths call it without checks.
        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }

        this.phoneNumber = phoneNumber;
        this.actionListener = actionListener;
        this.handler = new ResetVerifyCodeGettingHandler(this);
    }

    /**
     * 启动倒计时
     */
    public void startCountdown() {
        // A running countdown is stopped first so start() begins again from the full 60 instead of
        // overlapping the current run.
        if (this.handler.isRunning()) {
            this.handler.stop();
        }
        this.handler.start();
    }

    /**
     * 停止倒计时
     */
    public void stopCountdown() {
        // When no countdown is running this does nothing.
        if (this.handler.isRunning()) {
            this.handler.stop();
        }
    }

    /**
     * 隐藏验证码框
     */
    public void hideCaptcha() {
        // Must run after onCreateView, since the widget fields are null before it; clearing the
        // hidden field makes the next get-code tap send an empty captcha instead of text the user
        // can no longer see.
        this.linCaptcha.setVisibility(View.GONE);
        this.edtCaptcha.setText("");
    }

    /**
     * 显示验证码框
     */
    public void requireCaptcha() {
        // Also needs onCreateView to have run; focus moves to the answer field and a fresh image
        // load begins.
        this.linCaptcha.setVisibility(View.VISIBLE);
        this.edtCaptcha.requestFocus();
        this.loadCaptchaImage();
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Records tag 65 each time the view is built.
        TagRecorder.onTag(activity, TagCodes.getTag(65));

        View layout = LayoutInflater.from(activity).inflate(//
                ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_phonereg_valid"), //
                null);

        // Views are found by resource name through ResourceHelper; every widget field stays null
        // until this method runs.
        this.imgClose = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity, "imgClose"));
        this.edtPhone = (EditText) layout.findViewById(ResourceHelper.getViewId(activity, "edtPhone"));
        this.imgPhoneDel = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity, "imgPhoneDel"));
        this.edtVerifycode = (EditText) layout.findViewById(ResourceHelper.getViewId(activity, "edtVerifycode"));
        this.imgVerifycodeDel = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity, "imgVerifycodeDel"));
        this.btnGetVerifycode = (Button) layout.findViewById(ResourceHelper.getViewId(activity, "btnGetVerifycode"));

        this.linCaptcha = (LinearLayout) layout.findViewById(ResourceHelper.getViewId(activity, "linCaptcha"));
        this.edtCaptcha = (EditText) layout.findViewById(ResourceHelper.getViewId(activity, "edtCaptcha"));
        this.imgCaptchaDel = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity, "imgCaptchaDel"));
        this.imgCaptcha = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity, "imgCaptcha"));
        this.imgCaptchaLoading = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity, "imgCaptchaLoading"));
        this.imgChangeCaptcha = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity, "imgChangeCaptcha"));
        this.btnSubmit = (Button) layout.findViewById(ResourceHelper.getViewId(activity, "btnSubmit"));

        return layout;
    }

    @Override
    protected void onInitView(Activity activity, View layout) {
        // The prefill happens before the watcher below is attached, so it triggers neither the
        // delete icon nor checkInput; btnSubmit keeps its layout-defined enabled state until the
        // first edit.
        this.edtPhone.setText(this.phoneNumber);

        this.edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // show the delete button only while focused and not empty
                if (edtPhone.isFocused() && s.length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    // The phone delete icon uses INVISIBLE, keeping its space, while the other two
                    // delete icons use GONE.
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }

                // Every edit re-evaluates whether the next-step button can be pressed.
                checkInput();
            }
        });

        this.edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes redo the same test, so the icon hides when the user leaves the
                // field even though it still holds text.
                if (hasFocus && edtPhone.getText().length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        this.edtVerifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtVerifycode.isFocused() && s.length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }

                checkInput();
            }
        });

        this.edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtVerifycode.getText().length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
            }
        });

        this.edtCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtCaptcha.isFocused() && s.length() > 0) {
                    imgCaptchaDel.setVisibility(View.VISIBLE);
                } else {
                    imgCaptchaDel.setVisibility(View.GONE);
                }

                // Captcha edits also call checkInput, though checkInput looks only at phone and
                // SMS code.
                checkInput();
            }
        });

        this.edtCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtCaptcha.getText().length() > 0) {
                    imgCaptchaDel.setVisibility(View.VISIBLE);
                } else {
                    imgCaptchaDel.setVisibility(View.GONE);
                }
            }
        });

        // All taps go to onClick, which tells the views apart by identity.
        this.imgPhoneDel.setOnClickListener(this);
        this.imgVerifycodeDel.setOnClickListener(this);
        this.btnGetVerifycode.setOnClickListener(this);
        this.imgCaptchaDel.setOnClickListener(this);
        this.imgChangeCaptcha.setOnClickListener(this);
        this.btnSubmit.setOnClickListener(this);
        this.imgClose.setOnClickListener(this);

        // Requests a first SMS code as soon as the screen is ready; the null captcha marks this
        // automatic request, while taps pass a string that may be empty.
        this.actionListener.actionVerifycode(this.phoneNumber, null);
    }

    /**
     * Enables the next-step button only when both phone and SMS code are non-empty; a filled phone
     * with a blank code keeps it disabled, and the captcha is not considered.
     */
    private void checkInput() {
        String phoneNumber = this.edtPhone.getEditableText().toString();
        String verifyCode = this.edtVerifycode.getEditableText().toString();

        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verifyCode)) {
            this.btnSubmit.setEnabled(false);
        } else {
            this.btnSubmit.setEnabled(true);
        }
    }

    private void loadCaptchaImage() {
        // With no captcha key on the account service nothing is loaded, and the current image
        // stays.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                    // The returned bytes are decoded into the bitmap shown in imgCaptcha.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(//
                            result.captchaImage, 0, result.captchaImage.length);
                    imgCaptcha.setImageBitmap(bitmap);
                }

                @Override
                public void onFinish() {
                    // Clears the loading state set in onStart.
                    setVerifyCodeLoading(false);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // An old answer cannot match the new image, so it is cleared before loading
                    // begins.
                    edtCaptcha.setText("");
                    setVerifyCodeLoading(true);
                }
            });
        }
    }

    /**
     * Switches between the captcha image and the animated loading view; imgCaptchaLoading must
     * have an AnimationDrawable background or the cast throws ClassCastException.
     */
    private void setVerifyCodeLoading(boolean loading) {
        if (loading) {
            this.imgCaptcha.setVisibility(View.INVISIBLE);
            this.imgCaptchaLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) this.imgCaptchaLoading.getBackground()).start();
        } else {
            this.imgCaptcha.setVisibility(View.VISIBLE);
            this.imgCaptchaLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) this.imgCaptchaLoading.getBackground()).stop();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.imgPhoneDel) {
            this.edtPhone.setText("");
        } else if (view == this.imgVerifycodeDel) {
            this.edtVerifycode.setText("");
        } else if (view == this.btnGetVerifycode) {
            // With the captcha row visible, an empty answer is refused with a toast and no request
            // is made; with the row hidden the request goes out with whatever the captcha field
            // holds, normally empty.
            if (this.linCaptcha.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(this.edtCaptcha.getEditableText())) {
                ToastUtils.showToast(getContext(),
                        ResourceHelper.getStringId(getContext(), "bdp_account_phonereg_valid_empty_captcha"));
            } else {
                // 获取验证码
                TagRecorder.onTag(getContext(), TagCodes.getTag(66));
                // Uses the current field text, so an edited phone number replaces the one given at
                // construction.
                this.actionListener.actionVerifycode( //
                        this.edtPhone.getEditableText().toString(), //
                        this.edtCaptcha.getEditableText().toString());
            }
        } else if (view == this.imgCaptchaDel) {
            this.edtCaptcha.setText("");
        } else if (view == this.imgChangeCaptcha) {
            // Fetches a new image on request; it too is skipped when no captcha key exists.
            this.loadCaptchaImage();
        } else if (view == this.btnSubmit) {
            // 下一步
            TagRecorder.onTag(getContext(), TagCodes.getTag(67));
            // Reached only while btnSubmit is enabled, which after any edit means both strings are
            // non-empty.
            this.actionListener.actionValid( //
                    this.edtPhone.getEditableText().toString(), //
                    this.edtVerifycode.getEditableText().toString());
        } else if (view == this.imgClose) {
            // 点击关闭
            this.actionListener.actionClose();
        }
    }

    @Override
    public boolean onBackPressed() {
        // consume the back key
        return true;
    }
}
