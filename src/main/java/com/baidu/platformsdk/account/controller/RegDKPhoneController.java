/*
 * Builds and runs a phone-number registration form: the form has phone, verification-code and
 * optional captcha fields. Every button and clear-icon tap goes through one onClick. The get-code
 * button passes the phone number through an inner action listener to requestVerifyCode, which
 * calls AccountActions. On result 0 or 113 it starts a countdown handler that relabels and locks
 * the button until the count ends. The register button checks both fields, then calls
 * AccountActions.registerByPhone: success reports result 0 back through the ViewController, code
 * 95 goes to AccountForbiddenProcessor and other codes are shown as a toast. Captcha images come
 * from SapiAccountManager's account service, and only when it holds a captcha key.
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
import com.baidu.platformsdk.account.RegisterBridetraByPhoneViewController;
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

/**
 * Serves as the one click listener for all tappable views; its state is the inflated views, the
 * host ViewController and the countdown handler.
 */
public class RegDKPhoneController implements View.OnClickListener {
    
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button verifyCodeButton;
    private Button registerButton;
    private LinearLayout captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private ImageView captchaClearImage;
    private ImageView captchaLoadingImage;
    private ImageView changeCaptchaImage;
    /**
     * Created in the constructor only after initViews, because its callbacks write to
     * verifyCodeButton.
     */
    private ResetVerifyCodeGettingHandler verifyCodeHandler;

    private Context context;
    private View rootView;

    private RegisterBridetraByPhoneViewController.ActionListener actionListener;
    private ImageView phoneClearImage;
    private ImageView verifyCodeClearImage;
    
    private boolean verifyRequested;
    private ViewController controller;
    
    /**
     * The controller must be stored before initViews runs, since initViews reads its context to
     * inflate and look up every view.
     */
    public RegDKPhoneController(ViewController controller, boolean recordPassword) {
        this.controller = controller;
        initViews();
        
        verifyCodeHandler = new ResetVerifyCodeGettingHandler(controller);

        // Only actionVerifycode does work here; onClick calls it with the current phone and
        // captcha text, and the other two actions do nothing.
        actionListener = new RegisterBridetraByPhoneViewController.ActionListener() {

            @Override
            public void actionVerifycode(String phoneNo, String captcha) {
                requestVerifyCode(phoneNo, captcha);
            }

            @Override
            public void actionClose() {
            }

            @Override
            public void actionValid(String phoneNo, String verifycode) {
            }
        };
    }
    
    private void initViews() {
        context = controller.getContext();
        // Inflated with a null parent, so the layout is detached until a caller adds getView() to
        // a container.
        rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "bdp_view_controller_account_phonereg_dk_new"), null);

        phoneEdit = (EditText) rootView.findViewById(ResourceHelper.getViewId(context, "edtPhone"));
        phoneClearImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgPhoneDel"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceHelper.getViewId(context, "edtVerifycode"));
        verifyCodeClearImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgVerifycodeDel")); 
        verifyCodeButton = (Button) rootView.findViewById(ResourceHelper.getViewId(context, "btnGetVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceHelper.getViewId(context, "btnReg"));
        
        captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getViewId(context, "linCaptcha"));
        captchaEdit = (EditText) rootView.findViewById(ResourceHelper.getViewId(context, "edtCaptcha"));
        captchaClearImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgCaptcha"));
        captchaLoadingImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgCaptchaLoading"));
        changeCaptchaImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgChangeCaptcha"));
        
        // Listeners are bound only after every findViewById above, because they reference these
        // fields.
        bindListeners();

    }
    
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
                // The clear icon shows only while the field is focused and non-empty. Tag 77 is
                // recorded only when the icon goes from INVISIBLE to VISIBLE, so typing "138" from
                // an empty field records it once, not three times.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    if(phoneClearImage.getVisibility() == View.INVISIBLE){
                        TagRecorder.onTag(context, TagCodes.forIndex(77));
                    }
                    phoneClearImage.setVisibility(View.VISIBLE);
                } else {
                    phoneClearImage.setVisibility(View.INVISIBLE);
                }
               
                updateRegisterButtonState();
            }
            
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the clear icon in step when focus moves without any text change, e.g.
                // tabbing away from a filled field hides it.
                phoneClearImage.setVisibility((hasFocus&& (phoneEdit.getText().length() > 0)) ? View.VISIBLE : View.INVISIBLE);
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
                // Unlike the phone field, this icon uses GONE, so it gives up its layout space
                // when hidden.
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeClearImage.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearImage.setVisibility(View.GONE);
                }
               
                updateRegisterButtonState();
            }
            
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                verifyCodeClearImage.setVisibility((hasFocus&& (verifyCodeEdit.getText().length() > 0)) ? View.VISIBLE : View.GONE);
            }
        });
        
        phoneClearImage.setOnClickListener(this);
        verifyCodeClearImage.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        verifyCodeClearImage.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);

        captchaClearImage.setOnClickListener(this);
        changeCaptchaImage.setOnClickListener(this);
        
        updateRegisterButtonState();
    }
    /**
     * Only enables; an early return leaves the button's current enabled state unchanged.
     * register() therefore checks both fields again before sending anything.
     */
    private void updateRegisterButtonState() {
        
        String phoneStr = phoneEdit.getEditableText().toString();
        String verifyCodeStr = verifyCodeEdit.getEditableText().toString();
        
        if(TextUtils.isEmpty(phoneStr)){
            return;
        }

        if(TextUtils.isEmpty(verifyCodeStr)){
            return;
        }
        
        registerButton.setEnabled(true);
        
    }
  
    
    
    /**
     * Normally returns the view built in the constructor; rebuilds only if rootView is null.
     */
    public View getView() {
        if(rootView == null){
            initViews();
        }
        return rootView;
    }
    
    /**
     * An empty phone number shows a toast and makes no network call. The loading status is shown
     * before the async call and hidden first in the callback, whatever the result code.
     */
    private void requestVerifyCode(String phoneNo, String captchaCode) {
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils.show(context,
                    ResourceHelper.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        StatRecorder.getInstance(controller.getActivity()).onEvent("register_duokuphone_send");
        controller.loadStatusShow(ResourceHelper.getStringId(context, "bdp_amazing_loading"));

        AccountActions.sendRegisterVerifyCode(controller.getActivity(), phoneNo, "1", new ICallback<Void>() {

            @Override
            public void onCallback(int resultCode, String resultDesc,
                    Void session) {
                controller.loadStatusHide();
                // Code 0 starts the countdown silently, code 113 starts it and also shows the
                // server message, and any other code only shows the message, leaving the button
                // usable.
                if (resultCode == 0) {
                    startCountdown();
                    return;
                } else if (resultCode == 113) {
                    startCountdown();
                    ToastUtils.show(controller.getContext(), resultDesc);
                } else {
                    ToastUtils.show(context, resultDesc);
                }
                
            }
        });
    }
    
    /**
     * A running countdown is stopped before start, so a second successful request begins a fresh
     * count instead of running two at once.
     */
    public void startCountdown() {
        if (verifyCodeHandler.isRunning()){
            verifyCodeHandler.stop();
        }
        verifyCodeHandler.start();
    }
    
    public void stopCountdown() {
        if (verifyCodeHandler.isRunning()){
            verifyCodeHandler.stop();
        }
    }
    
    /**
     * Clears the captcha text as well as hiding it, so a hidden form carries no leftover captcha
     * into the next request.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }
    
    /**
     * Focuses the captcha field before loading so the user can type as soon as the image arrives.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
        loadCaptcha();
    }
    
    private void loadCaptcha() {
        // Without a captcha key nothing is requested and the current image stays in place.
        if (TextUtils.isEmpty(SapiAccountManager
                .getInstance().getAccountService().getCaptchaKey())) {
            return;   // 如果没有key则返回
        }
        // onStart clears typed text and shows the spinner, onFinish restores the image view.
        // onSuccess decodes the returned bytes into the image, and onFailure only logs.
        SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {

            @Override
            public void onSuccess(GetCaptchaResult result) {
                LogUtils.log("BaiduPlatformSDK", "pass getCaptcha success");
                Bitmap temp = BitmapFactory.decodeByteArray(
                        result.captchaImage, 0, result.captchaImage.length);
                captchaImage.setImageBitmap(temp);
            }

            @Override
            public void onFailure(GetCaptchaResult result) {
                LogUtils.log("BaiduPlatformSDK", "pass getCaptcha fail");
            }

            @Override
            public void onStart() {
                captchaEdit.setText("");
                setCaptchaLoading(true);
            }

            @Override
            public void onFinish() {
                setCaptchaLoading(false);
            }
        });
    }

    /**
     * Relies on the loading image's background being an AnimationDrawable; a different drawable
     * would make the cast throw.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoadingImage.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingImage.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoadingImage.getBackground()).stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Clear-icon branches pick a field to empty at the end; every other branch leaves edit
        // null so nothing is cleared.
        EditText edit = null;
        if(v == phoneClearImage){
            edit = phoneEdit;
        }else if(v == verifyCodeClearImage){
            edit = verifyCodeEdit;
        }else if(v == verifyCodeButton){
            // While the captcha row is visible, an empty captcha blocks the request with a toast.
            // When hidden, the captcha text is still passed along and is empty after hideCaptcha.
            if (captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtils.show(context,
                        ResourceHelper.getStringId(context,
                                "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            actionListener.actionVerifycode(phoneEdit.getEditableText().toString(), captchaEdit.getEditableText().toString());
        }else if(v == registerButton){
            // The click event is recorded before register() checks the fields, so it counts taps
            // that are then rejected.
            StatRecorder.getInstance(controller.getActivity()).onEvent("register_duokuphone_click");
            register(phoneEdit.getEditableText().toString(), verifyCodeEdit.getEditableText().toString());
        }else if(v == verifyCodeClearImage){
            edit = verifyCodeEdit;
        }else if(v == verifyCodeButton){
            if (captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtils.show(context,
                        ResourceHelper.getStringId(context,
                                "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
        }else if(v == captchaClearImage){
            edit = captchaEdit;
        }else if(v == changeCaptchaImage) {
            loadCaptcha();
        }
        
        if(edit != null){
            edit.setText("");
        }
        
    }

    /**
     * Checks the phone first, then the code, so only the first missing field is reported per tap.
     */
    private void register(String phoneStr, String verifycode) {
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.show(context, ResourceHelper.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.show(context, ResourceHelper.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }
        controller.loadStatusShow(ResourceHelper.getStringId(context, "bdp_dialog_loading_login"));

        AccountActions.registerByPhone(context, phoneStr, verifycode, new ICallback<Object>() {

            @Override
            public void onCallback(int resultCode, String resultDesc, Object session) {
                controller.loadStatusHide();
                // Success records two stat events and sets finish result 0 with the login string
                // as its message.
                if(resultCode == 0){
                    StatRecorder.getInstance(controller.getActivity()).onEvent("register_duokuphone_success");
                    StatRecorder.getInstance(controller.getActivity()).onEvent("register_success");
                    controller.setFinishActivityCallbackResult(0, context.getString(ResourceHelper.getStringId(context, "bdp_passport_login")), null);
                } else if(resultCode == 95){
                    // Code 95 is handed to AccountForbiddenProcessor; the callback body is empty,
                    // so nothing further happens here afterward.
                    AccountForbiddenProcessor.process(controller.getActivity(), resultDesc,
                            new ForbiddenCallback() {
                                @Override
                                public void onCallback() {
                                }
                            });
                } else {
                    ToastUtils.show(context, resultDesc);
                }
                
            }
        });

    }
    
    /**
     * Inner class so it can reach verifyCodeButton. The base class hands back an Object, which
     * these overrides cast to ViewController.
     */
    private class ResetVerifyCodeGettingHandler extends CountdownHandler {

        public ResetVerifyCodeGettingHandler(ViewController controller) {
            super(controller);
        }

        protected void showCountdownStart(ViewController controller) {
            // The first label is formatted with 60, the full count, and the button is disabled so
            // no second request can start meanwhile.
            verifyCodeButton.setText(controller.getContext().getString(ResourceHelper.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            verifyCodeButton.setEnabled(false);
        }

        protected void updateCountdown(ViewController controller, int curr) {
            // Shows 60 - curr remaining: at curr 15 the label shows 45. Once curr reaches 60, or
            // the activity is finishing, the handler is stopped instead.
            if (curr < 60 && !controller.getActivity().isFinishing()) {
                // 正在运行
                verifyCodeButton.setText(controller.getContext().getString(ResourceHelper.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - curr));
                return;
            }

            stop();
        }

        protected void showRegetState(ViewController controller) {
            // Re-enables the button with the re-get label so the user can request a new code.
            verifyCodeButton.setText(ResourceHelper.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
            verifyCodeButton.setEnabled(true);
        }

        @Override
        protected void onStart(Object t) {
            showCountdownStart((ViewController) t);
        }

        @Override
        protected void onProcess(Object t, int curr) {
            updateCountdown((ViewController) t, curr);
        }

        @Override
        protected void onStop(Object t) {
            showRegetState((ViewController) t);
        }
    }

}
