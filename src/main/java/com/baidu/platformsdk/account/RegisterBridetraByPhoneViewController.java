/*
 * Runs a phone-number registration screen: it inflates a layout, shows clear icons as the user
 * types, and sends clicks to verification-code, registration and captcha actions. A code request
 * goes through the ActionListener to getValidVerifycode. That calls AccountActions.sendVerifyCode
 * and, on success, starts a countdown handler that disables the get-code button and shows the
 * seconds left. Registration goes through doReg to AccountActions.registerByPhone and reports
 * result 0 with a string on success. The captcha row appears through requireCaptcha, and its image
 * comes from SapiAccountManager's account service only while a captcha key exists.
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
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.action.AccountActions;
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
 * All view fields are assigned in onCreateView, so every listener and public method here expects
 * onCreateView to have run first.
 */
public class RegisterBridetraByPhoneViewController extends ViewController
        implements View.OnClickListener, View.OnTouchListener {

    private Button btnGetVerifycode;

    private View v;
    private EditText edtPhone;
    private EditText edtVerifycode;
    private ImageView imgCaptcha;
    private ImageView imgCaptchaLoading;
    private ImageView imgChangeCaptcha;
    private EditText edtCaptcha;
    private ImageView imgPhoneDel;
    private ImageView imgVerifycodeDel;
    private ImageView imgCaptchaDel;
    private LinearLayout linCaptcha;
    private Button btnReg;

    /**
     * Set from getActivity() in onCreateView and used for resource lookups, toasts and tag
     * recording.
     */
    private Context mContext;

    /**
     * Of its three callbacks, only actionVerifycode does any work; it forwards to
     * getValidVerifycode.
     */
    private ActionListener actionListener;

    /**
     * Countdown bound to this controller; startCountdown and stopCountdown dereference it, so they
     * need onCreateView to have run.
     */
    private ResetVerifyCodeGettingHandler handler;

    public RegisterBridetraByPhoneViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        mContext = getActivity();
        // The layout and every view id are looked up by resource name through ResourceHelper, so a
        // renamed resource shows up only at runtime.
        v = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayoutId(mContext,"bdp_view_controller_account_phonereg_dk_new"), null);
        edtPhone = (EditText) v.findViewById(ResourceHelper.getViewId(mContext,"edtPhone"));
        imgPhoneDel = (ImageView) v.findViewById(ResourceHelper.getViewId(mContext,"imgPhoneDel"));
        edtVerifycode = (EditText) v.findViewById(ResourceHelper.getViewId(mContext,"edtVerifycode"));
        imgVerifycodeDel = (ImageView) v.findViewById(ResourceHelper.getViewId(mContext,"imgVerifycodeDel"));
        btnGetVerifycode = (Button) v.findViewById(ResourceHelper.getViewId(mContext,"btnGetVerifycode"));
        btnReg = (Button) v.findViewById(ResourceHelper.getViewId(mContext,"btnReg"));

        linCaptcha = (LinearLayout) v.findViewById(ResourceHelper.getViewId(mContext,"linCaptcha"));
        edtCaptcha = (EditText) v.findViewById(ResourceHelper.getViewId(mContext,"edtCaptcha"));
        imgCaptchaDel = (ImageView) v.findViewById(ResourceHelper.getViewId(mContext,"imgCaptchaDel"));
        imgCaptcha = (ImageView) v.findViewById(ResourceHelper.getViewId(mContext,"imgCaptcha"));
        imgCaptchaLoading = (ImageView) v.findViewById(ResourceHelper.getViewId(mContext,"imgCaptchaLoading"));
        imgChangeCaptcha = (ImageView) v.findViewById(ResourceHelper.getViewId(mContext,"imgChangeCaptcha"));

        // Must come after all findViewById calls, because initContent dereferences those fields at
        // once.
        initContent();

        this.handler = new ResetVerifyCodeGettingHandler(this);

        this.actionListener = new ActionListener() {

            @Override
            public void actionValid(String phone, String verifyCode) {

            }

            @Override
            public void actionVerifycode(String phone, String captcha) {
                getValidVerifycode(phone, captcha);
            }

            @Override
            public void actionClose() { }

        };

        return v;
    }

    private void initContent() {
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the phone field has focus and holds at least one
                // character.
                if (edtPhone.isFocused() && s.length() > 0) {
                    // The tag is recorded only when the icon switches from invisible to visible,
                    // not on every keystroke.
                    if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(mContext, TagCodes.of(77));
                    }
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    // The phone clear icon uses INVISIBLE, which keeps its space, while the
                    // verify-code clear icon below uses GONE.
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }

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
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes apply the same focus-and-non-empty rule, so the icon hides when
                // the user moves to another field.
                imgPhoneDel.setVisibility(hasFocus&&edtPhone.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        edtVerifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone field, but the hidden icon takes no layout space.
                imgVerifycodeDel.setVisibility(edtVerifycode.isFocused() &&
                        s.length() > 0 ? View.VISIBLE : View.GONE);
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
                imgVerifycodeDel.setVisibility(hasFocus&&edtVerifycode.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        imgPhoneDel.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        imgCaptchaDel.setOnClickListener(this);
        imgChangeCaptcha.setOnClickListener(this);

        // Sets the register button state once before any text has been entered.
        checkInput();
    }

    /**
     * Leaves the register button enabled whatever the fields hold; empty-input checks happen later
     * in doReg.
     */
    private void checkInput() {
        btnReg.setEnabled(true);
    }

    /**
     * Views are matched by identity, and the first matching branch handles the click.
     */
    public void onClick(View v) {

        if (v == imgPhoneDel) {
            edtPhone.setText("");
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            // An empty captcha blocks the request only while the captcha row is visible; when it
            // is hidden, its text is passed on unchecked.
            if (linCaptcha.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtCaptcha.getEditableText())) {
                ToastUtils.show(mContext, ResourceHelper.getStringId(mContext,"bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            // Goes through actionListener rather than calling getValidVerifycode directly, so the
            // listener decides how the request runs.
            this.actionListener.actionVerifycode(edtPhone.getEditableText().toString(), edtCaptcha.getEditableText().toString());
        } else if (v == btnReg) {
            this.doReg(edtPhone.getEditableText().toString(), edtVerifycode.getEditableText().toString());
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            if (linCaptcha.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtCaptcha.getEditableText())) {
                ToastUtils.show(mContext, ResourceHelper.getStringId(mContext,"bdp_account_phonereg_valid_empty_captcha"));
            }
        } else if (v == imgCaptchaDel) {
            edtCaptcha.setText("");
        } else if (v == imgChangeCaptcha) {
            loadCaptchaImage();
        }
    }

    /**
     * Asks the server to send a code to the phone. A blank phone shows a toast and returns before
     * any loading indicator appears.
     */
    private void getValidVerifycode(String phone, String captcha) {

        // validates phone number
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(mContext,"bdp_error_empty_phone_no"));
            return;
        }

        // The loading status is shown before the asynchronous call, and the callback hides it on
        // both success and failure.
        loadStatusShow(ResourceHelper.getStringId(getContext(),"bdp_amazing_loading"));
        AccountActions.sendVerifyCode(getActivity(), phone, "1", new ICallback<Void>() {

            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                loadStatusHide();

                // Result code 0 counts as success and starts the countdown; any other code shows
                // the server's description as a toast.
                if (resultCode == 0) {
                    startCountdown();
                } else {
                    ToastUtils.show(getContext(), resultDesc);
                }

            }

        });
    }

    /**
     * The phone is checked before the code, so if both are empty only the empty-phone toast
     * appears.
     */
    private void doReg(String phone, String verifyCode) {

        // little validate
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(mContext,"bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(mContext,"bdp_error_empty_verifycode"));
            return;
        }
        // The loading status stays up until the registerByPhone callback hides it.
        loadStatusShow(ResourceHelper.getStringId(getContext(),"bdp_dialog_loading_login"));
        AccountActions.registerByPhone(getContext(), phone, verifyCode, new ICallback<Object>() {

            @Override
            public void onCallback(int resultCode, String resultDesc,
                                   Object data) {
                loadStatusHide();

                if (resultCode == 0) {
                    // On success it passes result 0 and the localized string named by
                    // bdp_passport_login, with no data object.
                    setFinishActivityCallbackResult(0,
                            getContext().getString(ResourceHelper.getStringId(getContext(),"bdp_passport_login")), null);
                } else {
                    ToastUtils.show(getContext(), resultDesc);
                }

            }

        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Stops a running countdown before starting, so a second successful request restarts the count
     * from 60 instead of running two timers.
     */
    public void startCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }

        handler.start();
    }

    /**
     * Safe to call when no countdown is running; the isRunning check makes it do nothing then.
     */
    public void stopCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
    }

    /**
     * Clears the captcha text as well, so a hidden row does not keep an old answer.
     */
    public void hideCaptcha() {
        linCaptcha.setVisibility(View.GONE);
        edtCaptcha.setText("");
    }

    /**
     * Shows the row, moves focus to the captcha input and fetches a fresh image.
     */
    public void requireCaptcha() {
        linCaptcha.setVisibility(View.VISIBLE);
        edtCaptcha.requestFocus();
        loadCaptchaImage();
    }

    private void loadCaptchaImage() {
        // With an empty captcha key nothing is requested, and the image view keeps whatever it
        // last showed.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult getCaptchaResult) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                    // decodeByteArray returns null for bytes it cannot decode, and
                    // setImageBitmap(null) then leaves the image view empty.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(getCaptchaResult.captchaImage, 0, getCaptchaResult.captchaImage.length);
                    imgCaptcha.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult getCaptchaResult) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // Clears the typed answer when a new image starts loading, because the old
                    // answer belonged to the previous image.
                    edtCaptcha.setText("");
                    setVerifyCodeLoading(true);
                }

                @Override
                public void onFinish() {
                    // Always runs after success or failure, so the loading animation stops in
                    // either case.
                    setVerifyCodeLoading(false);
                }
            });
        }
    }

    /**
     * Swaps the captcha image and the loading spinner. It needs the spinner's background to be an
     * AnimationDrawable, or the casts throw ClassCastException.
     */
    private void setVerifyCodeLoading(boolean loading) {
        if (loading) {
            imgCaptcha.setVisibility(View.INVISIBLE);
            imgCaptchaLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) imgCaptchaLoading.getBackground()).start();
        } else {
            imgCaptcha.setVisibility(View.VISIBLE);
            imgCaptchaLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) imgCaptchaLoading.getBackground()).stop();
        }
    }

    /**
     * Reports the same result as a successful doReg, but gets its context from the view controller
     * manager's activity.
     */
    private void finishWithSuccess() {
        Context context = getViewControllerManager().getActivity();
        getViewControllerManager().setFinishActivityCallbackResult(0,
                context.getString(ResourceHelper.getStringId(context,"bdp_passport_login")), null);
    }

    /**
     * Callbacks from this screen's buttons: actionVerifycode gets the phone and captcha text.
     */
    public interface ActionListener {

        public void actionValid(String phone, String verifyCode);

        public void actionVerifycode(String phone, String captcha);

        public void actionClose();

    }

    /**
     * Inner class, so its callbacks write directly to the outer btnGetVerifycode; the tag supplies
     * the context for string lookups.
     */
    private class ResetVerifyCodeGettingHandler extends CountdownHandler<ViewController> {

        public ResetVerifyCodeGettingHandler(ViewController tag) {
            super(tag);
        }

        @Override
        protected void onStart(ViewController tag) {
            // The first label shows 60 and the button stays disabled until onStop.
            btnGetVerifycode.setText(tag.getContext().getString(ResourceHelper.getStringId(tag.getContext(),"bdp_account_phonereg_verifycode_getting"), Integer.valueOf(60)));
            btnGetVerifycode.setEnabled(false);
        }

        @Override
        protected void onProcess(ViewController tag, int second) {
            // The label shows 60 minus the second received, so second 15 shows 45. Once second
            // reaches 60, or the activity is finishing, the countdown is stopped instead.
            if (second < 60 && !tag.getActivity().isFinishing()) {
                btnGetVerifycode.setText(tag.getContext().getString(
                        ResourceHelper.getStringId(tag.getContext(),"bdp_account_phonereg_verifycode_getting"),
                        Integer.valueOf(60 - second)));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(ViewController tag) {
            // Puts back the re-get label and enables the button again, so the user can ask for
            // another code.
            btnGetVerifycode.setText(ResourceHelper.getStringId(tag.getContext(),"bdp_account_phonereg_verifycode_reget"));
            btnGetVerifycode.setEnabled(true);
        }

    }
}
