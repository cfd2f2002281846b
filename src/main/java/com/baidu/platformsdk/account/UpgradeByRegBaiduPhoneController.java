/*
 * Drives a view that upgrades a guest account to a phone-based passport account. The constructor
 * inflates a layout, wires text, focus and click listeners on the phone, verification-code and
 * captcha fields, and creates the countdown handler that locks the code-request button. Requesting
 * a code first asks the passport service for a registration code; if the number already exists,
 * the controller switches to dynamic-password codes, which the service may guard with a captcha
 * image. The register button instead opens a passport web activity whose result returns through
 * onCallback. Login and registration successes each lead to doUpgrade, which sends the session's
 * bduss and username to the account actions and relays the outcome to the UpgradeResultListener.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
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
 * Handles clicks from its own widgets and, as a SapiLoginResultListener, receives the outcome of
 * the web login it launches.
 */
public class UpgradeByRegBaiduPhoneController implements View.OnClickListener, SapiLoginResultListener {

    /**
     * Taken from the view controller in initView and used for inflation, resource lookups, captcha
     * state and some toasts.
     */
    private Context mContext;

    /**
     * Host controller that supplies the context and activity, shows and hides the loading state,
     * and finishes the activity on close.
     */
    private ViewController vc;
    
    private View rootView;
    
    private String phoneNumber;
    
    private ImageView imgClose;
    private EditText edtPhone;
    private ImageView imgPhoneDel;
    
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    
    private Button btnGetVerifycode;
    
    private LinearLayout linCaptcha;
    private EditText edtCaptcha;
    private ImageView imgCaptchaDel;
    private ImageView imgCaptcha;
    private ImageView imgCaptchaLoading;
    private ImageView imgChangeCaptcha;
    
    private Button btnReg;
    private Button btnSubmit;
    
    /**
     * Counts down on the code-request button; its callbacks reach btnGetVerifycode and mContext
     * through the controller passed in as tag.
     */
    private ResetVerifyCodeGettingHandler handler;
    
    private boolean isDKChannel = false;
    
    /**
     * False until the registration-code request reports that the number already exists; once true,
     * the get-code button requests a dynamic login password with the captcha text instead. Nothing
     * in this class sets it back to false.
     */
    private boolean validFlag = false;
    
    /**
     * Receives the upgrade result for code 0 and for codes other than 95; may be null, in which
     * case the result is not forwarded.
     */
    private UpgradeResultListener upgradeCallback;
    
    /**
     * initView runs before the handler is built, and it needs vc to be assigned first because it
     * takes the Context from it.
     */
    public UpgradeByRegBaiduPhoneController(ViewController viewController, boolean isDKChannel, UpgradeResultListener upgradeCallback) {
        vc = viewController;
        this.isDKChannel = isDKChannel;
        this.upgradeCallback = upgradeCallback;
        initView();
        
        handler = new ResetVerifyCodeGettingHandler(this);
    }
 
    private void initView() {
        
        // Every later resource lookup, toast and inflation in this class goes through this
        // context.
        mContext = vc.getContext();

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Inflated without a parent; the host attaches it after calling getView.
        rootView = mInflater.inflate(ResourceHelper.getLayoutId(mContext, "bdp_view_controller_account_visitor_bind_bd_regphone"), null);

        // Views are looked up by name through ResourceHelper, so each name must exist in this
        // layout or findViewById returns null and the field stays null.
        imgClose = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgClose"));
        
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
        btnSubmit = (Button) rootView.findViewById(ResourceHelper.getId(mContext, "btnSubmit"));

        // Listeners are attached only after all view fields are assigned, because the handlers
        // reference one another's views.
        initContent();
    }
    
    private void initContent() {
        
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and holds text. The
                // INVISIBLE check makes the tag fire once per reveal: typing "1" shows the icon
                // and records the tag, typing "13" next records nothing.
                if (edtPhone.isFocused() && s.length() > 0) {
                    if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(mContext, TagCodes.tagOf(77));
                    }
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
                // Each text watcher ends here, so any edit in any field re-enables the register
                // button.
                checkInput();
            }
        });
        // Focus changes apply the same rule, hiding the icon when the user leaves the field and
        // showing it again on return to non-empty text.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses GONE, unlike the phone field's INVISIBLE, so the hidden icon takes no
                // layout space.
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
        
        edtCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same focus-and-text rule as the other fields, applied to the captcha clear icon.
                if (edtCaptcha.isFocused() && s.length() > 0) {
                    imgCaptchaDel.setVisibility(View.VISIBLE);
                } else {
                    imgCaptchaDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });
        edtCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtCaptcha.getText().length() > 0) {
                    imgCaptchaDel.setVisibility(View.VISIBLE);
                } else {
                    imgCaptchaDel.setVisibility(View.GONE);
                }
            }
        });
        
        // Each widget registered here is told apart in onClick by reference comparison.
        imgPhoneDel.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);

        btnGetVerifycode.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        
        imgClose.setOnClickListener(this);
        
        imgCaptchaDel.setOnClickListener(this);
        imgChangeCaptcha.setOnClickListener(this);
    }

    private void checkInput() {
        btnReg.setEnabled(true);
    }

    /**
     * Collapses the captcha row and clears its text, so the next dynamic-password request from the
     * get-code button sends an empty captcha.
     */
    public void hideCaptcha() {
        linCaptcha.setVisibility(View.GONE);
        edtCaptcha.setText("");
    }
    
    /**
     * Shows the captcha row, moves focus to its input and fetches a fresh image; the image is
     * fetched only if the service holds a captcha key.
     */
    public void requireCaptcha() {
        linCaptcha.setVisibility(View.VISIBLE);
        edtCaptcha.requestFocus();
        loadCaptchaImage();
    }
    
    /**
     * rootView is normally built by the constructor; the null check re-inflates and re-wires every
     * view field if it is missing.
     */
    public View getView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }
    @Override
    public void onClick(View v) {
        // Clear icons empty their field; the text watcher then hides the icon because the length
        // drops to zero.
        if (v == imgPhoneDel) {
            
            edtPhone.setText("");
            
        } else if (v == imgVerifycodeDel) {
            
            edtVerifycode.setText("");
            
        } else if (v == btnGetVerifycode) {
            
            // Before the number is known to exist, a registration code is requested; afterwards, a
            // dynamic password is requested together with whatever the captcha field holds, which
            // is empty after hideCaptcha.
            if(validFlag) {
                getValidVerifycode(edtPhone.getEditableText().toString(), edtCaptcha.getEditableText().toString());
            } else {
                getVerifycode(edtPhone.getEditableText().toString());
            }
            
        } else if (v == btnReg) {
            StatRecorder.getInstance(vc.getActivity()).onEvent("guest_reg_baiduphone_click");
            
            // Passes this controller as the SapiLoginResultListener, so the web flow's outcome
            // arrives in onCallback rather than in the phone and code fields here.
            SapiWebActivityNew.show(vc.getActivity(), 5, this);
        } else if (v == imgClose) {
            // Records the tag before closing so the close event is logged even though the activity
            // finishes right after.
            TagRecorder.onTag(mContext, TagCodes.tagOf(102));
            vc.finishActivityFromController();
        } else if (v == imgCaptchaDel) {
            edtCaptcha.setText("");
        } else if (v == imgChangeCaptcha) {
            loadCaptchaImage();
        }
        
    }
    
    /**
     * The parameter shadows the phoneNumber field; the callbacks below capture the parameter, not
     * the field.
     */
    private void getVerifycode(String phoneNumber) {
        // Empty input shows a toast and sends no request, so the countdown never starts.
        if(TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showRes(vc.getActivity(),
                    ResourceHelper.getStringId(vc.getActivity(), "bdp_error_empty_phone_no"));
            
            return;
        }
        
        StatRecorder.getInstance(vc.getActivity()).onEvent("guest_reg_baiduphone_send");
        SapiAccountManager.getInstance().getAccountService().getRegCode(new GetRegCodeCallback() {

            @Override
            public void onSuccess(GetRegCodeResult result) {
                
                ToastUtils.showRes(vc.getActivity(), ResourceHelper.getStringId(vc.getActivity(), "bdp_account_phonereg_sent_verifycode"));
            }

            @Override
            public void onStart() {
                
                // The countdown begins when the request starts, not when it succeeds; onFailure
                // stops it so the button becomes usable again.
                startCountdown();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(GetRegCodeResult result) {
                // Logs the service code and message, then shows that same message to the user.
                LogUtils.logDebug("BaiduPlatformSDK", "pass send verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());

                ToastUtils.showText(vc.getActivity(), result.getResultMsg());
                stopCountdown();  
            }

            @Override
            public void onPhoneNumberExist(GetRegCodeResult result) {
                ToastUtils.showRes(vc.getActivity(), ResourceHelper.getStringId(vc.getActivity(), "bdp_account_phonereg_phone_exist_toast"));
                
                // An existing phone number switches to dynamic password verification
                validFlag = true;
                // Reuses the same number with a null captcha, since the captcha row is only ever
                // opened on the dynamic-password path; that request's onStart restarts the
                // countdown.
                getValidVerifycode(phoneNumber, null);

            }
        }, phoneNumber);
    }
    
    /**
     * Requests a dynamic login password for an already registered number; vcode carries the
     * captcha text when the service has demanded one.
     */
    private void getValidVerifycode(String phoneNumber, String vcode) {
        if(TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showRes(vc.getActivity(),
                    ResourceHelper.getStringId(vc.getActivity(), "bdp_error_empty_phone_no"));

            return;
        }
        
        StatRecorder.getInstance(vc.getActivity()).onEvent("guest_up_baiduphone_send");
        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {

            @Override
            public void onSuccess(GetDynamicPwdResult result) {
                
                ToastUtils.showRes(vc.getActivity(), ResourceHelper.getStringId(vc.getActivity(), "bdp_account_phonereg_sent_verifycode"));
                // A success means any captcha shown was accepted, so the row is hidden and its
                // text cleared.
                hideCaptcha();
            }

            @Override
            public void onStart() {
                
                startCountdown();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(GetDynamicPwdResult result) {
                // Result code 6 opens the captcha row just as onCaptchaRequired does. The null
                // checks let a missing result still reach stopCountdown.
                if (result != null && result.getResultCode() == 6) {
                    requireCaptcha();
                }
                
                if(result != null) {
                    LogUtils.logDebug("BaiduPlatformSDK", "pass send valid verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());

                    ToastUtils.showText(mContext, result.getResultMsg());
                }
                
                stopCountdown();
            }

            @Override
            public void onCaptchaRequired(GetDynamicPwdResult result) {
                
                // Loads a new captcha image and releases the button so the user can resend with
                // the captcha text filled in.
                requireCaptcha();
                
                stopCountdown();
            }
        }, phoneNumber, vcode);
    }

    /**
     * Logs in with the phone number and dynamic password; both must be non-empty, or a toast is
     * shown and nothing is sent. doUpgrade then reads the passport session, so it is called only
     * from onSuccess.
     */
    private void doValid(String phoneNumber, String verifyCode) {
        if(TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showRes(vc.getActivity(),
                    ResourceHelper.getStringId(vc.getActivity(), "bdp_error_empty_phone_no"));
            
            return;
        }
        
        if(TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showRes(vc.getActivity(),
                    ResourceHelper.getStringId(vc.getActivity(), "bdp_error_empty_verifycode"));
            
            return;
        }
        
        DynamicPwdLoginCallback dynamicPwdLoginCallback = new DynamicPwdLoginCallback() {

            @Override
            public void onFinish() {
                
                // Hides the indicator shown in onStart; doUpgrade shows its own loading text and
                // hides it in its own callback.
                vc.loadStatusHide();
            }

            @Override
            public void onFailure(DynamicPwdLoginResult result) {
                
                LogUtils.logDebug("BaiduPlatformSDK", "pass sms login failed. result: " + result.getResultCode()
                        + ", " + result.getResultMsg());
                // The service message is shown as is; the user stays on this view to retry.
                ToastUtils.showText(mContext, result.getResultMsg());
           }

            @Override
            public void onStart() {
                
                vc.loadStatusShow(null);
            }

            @Override
            public void onSuccess(DynamicPwdLoginResult result) {
                doUpgrade(phoneNumber);
            }
        };
        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(dynamicPwdLoginCallback, phoneNumber, verifyCode);

    }
    
    /**
     * Registers a new passport account from the phone number and SMS registration code, then
     * upgrades the guest account; both inputs must be non-empty or a toast is shown and nothing is
     * sent.
     */
    private void doReg(String phoneNumber, String verifyCode) {
        if(TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showRes(vc.getActivity(),
                    ResourceHelper.getStringId(vc.getActivity(), "bdp_error_empty_phone_no"));
            
            return;
        }
        
        if(TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showRes(vc.getActivity(),
                    ResourceHelper.getStringId(vc.getActivity(), "bdp_error_empty_verifycode"));
            
            return;
        }
        
        PhoneRegDTO userDTO = new PhoneRegDTO();
        // Registration without a password: the account is created from the phone number and SMS
        // code alone.
        userDTO.noPwd = true;
        userDTO.phoneNumber = phoneNumber;
        userDTO.regCode = verifyCode;
        
        SapiCallback<PhoneRegResult> phoneRegCallback = new SapiCallback<PhoneRegResult>() {
            
            @Override
            public void onSuccess(PhoneRegResult regPhoneResult) {
                LogUtils.logMessage("BaiduPlatformSDK", "pass login success");
                
                TagRecorder.onTag(vc.getActivity(), TagCodes.tagOf(78));
                
                doUpgrade(phoneNumber);
            }
            
            @Override
            public void onStart() {
                // Shows the account-creation loading text while the registration request runs;
                // onFinish hides it.
                vc.loadStatusShow(ResourceHelper.getStringId(mContext, "bdp_dialog_loading_account_create"));
            }

            @Override
            public void onFinish() {
                
                vc.loadStatusHide();
            }

            @Override
            public void onFailure(PhoneRegResult result) {
                LogUtils.logDebug("BaiduPlatformSDK", "pass phone reg failed. result: " + result.getResultCode()
                        + ", " + result.getResultMsg());
                ToastUtils.showText(mContext, result.getResultMsg());
            }
        };
        SapiAccountManager.getInstance().getAccountService().phoneReg(phoneRegCallback, userDTO);
    }
    
    /**
     * Credentials come only from the current passport session, so this runs after a login or
     * registration has succeeded.
     */
    private void doUpgrade(String phoneNumber) {

        vc.loadStatusShow(ResourceHelper.getStringId(mContext, "bdp_dialog_loading_account_created_login"));
        
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        // The session's bduss and username are passed to the upgrade action as its credential and
        // user key.
        String bduss = sapiAccount.bduss;
        String ukey = sapiAccount.username;
        
        AccountActions.upgradeVisitorAccount(mContext, ukey, bduss, new ICallback<Object>() {

            @Override
            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                // The loading state is hidden before branching, so every result code clears it.
                vc.loadStatusHide();
                
                // Code 0 records the success event and informs the listener; codes other than 0
                // and 95 inform the listener without the event; code 95 goes only to the
                // forbidden-account processor, and the listener hears nothing.
                if(resultCode == 0) {
                    
                    StatRecorder.getInstance(vc.getActivity()).onEvent("guest_reg_baiduphone_success");
                    
                    if (upgradeCallback != null) {
                        upgradeCallback.onCallback(resultCode, resultDesc, extraData);
                    }
                    
                    
                } else if(resultCode == 95) {
                    // Account is forbidden
                    AccountForbiddenProcessor.process(vc.getActivity(), resultDesc, new ForbiddenCallback() {

                        @Override
                        public void onCallback() {
                        }
                    });
                } else {
                    if (upgradeCallback != null) {
                        upgradeCallback.onCallback(resultCode, resultDesc, extraData);
                    }
                }
                
            }
            
        });
    }
    
    /**
     * Sets result 0 with the passport login string as the activity's finish result; the activity
     * itself is not finished here.
     */
    private void finishWithSuccess() {
        vc.getViewControllerManager().setFinishActivityCallbackResult(0, mContext.getString(ResourceHelper.getStringId(mContext, "bdp_passport_login")), null);
    }
    

   
    private void loadCaptchaImage() {
        // Fetches an image only when the service already holds a captcha key; with no key the
        // method returns and the current image stays on screen.
        String ck = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();

        if (!TextUtils.isEmpty(ck)) {
            
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                    // The captcha arrives as encoded image bytes and is decoded whole into a
                    // Bitmap for display.
                    Bitmap captchaBitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    imgCaptcha.setImageBitmap(captchaBitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // Clears the previous answer because it belonged to the image being replaced.
                    edtCaptcha.setText("");
                    setVerifyCodeLoading(true);
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, so the spinner is removed either way and the
                    // image view is shown again.
                    setVerifyCodeLoading(false);
                }
            });
        } 
    }

    /**
     * Swaps the captcha image for a spinner while loading and back again afterwards. The spinner
     * is the loading view's background, which must be an AnimationDrawable or the cast throws.
     */
    private void setVerifyCodeLoading(boolean isLoading){
        if(isLoading){
            imgCaptcha.setVisibility(View.INVISIBLE);
            imgCaptchaLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imgCaptchaLoading.getBackground();
            animationDrawable.start();
        }else{
            imgCaptcha.setVisibility(View.VISIBLE);
            imgCaptchaLoading.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imgCaptchaLoading.getBackground();
            animationDrawable.stop();
        }
    }
    
    /**
     * Static nested class, so it keeps no implicit reference to the controller; CountdownHandler
     * hands the controller to each callback as tag.
     */
    static private class ResetVerifyCodeGettingHandler extends CountdownHandler<UpgradeByRegBaiduPhoneController> {
        
        public ResetVerifyCodeGettingHandler(UpgradeByRegBaiduPhoneController tag) {
            super(tag);
        }
        
        @Override
        protected void onStart(UpgradeByRegBaiduPhoneController tag) {
            // Writes 60 into the formatted label and disables the button so no second request can
            // be sent during the countdown.
            tag.btnGetVerifycode.setText(tag.mContext.getString(
                    ResourceHelper.getStringId(tag.mContext, "bdp_account_phonereg_verifycode_getting"), 60));
            tag.btnGetVerifycode.setEnabled(false);
        }
        
        @Override
        protected void onProcess(UpgradeByRegBaiduPhoneController tag, int step) {
            // Step 1 shows 59 and step 59 shows 1. At step 60, or once the activity is finishing,
            // stop is called and onStop restores the button.
            if (step < 60 &&
                    !tag.vc.getActivity().isFinishing()) {
                tag.btnGetVerifycode.setText(tag.mContext.getString(
                        ResourceHelper.getStringId(tag.mContext, "bdp_account_phonereg_verifycode_getting"), 60 - step));
                
                return;
            }
            
            this.stop();
        }
        @Override
        protected void onStop(UpgradeByRegBaiduPhoneController tag) {
            // Passes the resource id straight to setText, so the label is resolved from resources
            // rather than formatted.
            tag.btnGetVerifycode.setText(ResourceHelper.getStringId(tag.mContext, "bdp_account_phonereg_verifycode_reget"));
            // Re-enabling here is what lets the user request another code after the countdown or
            // after a failure.
            tag.btnGetVerifycode.setEnabled(true);
        }
    }
    
    /**
     * A running countdown is stopped first so each new request restarts the count from its
     * beginning.
     */
    public void startCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
        handler.start();
    }
    
    /**
     * Stops only a running countdown; calling it when idle does nothing.
     */
    public void stopCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
    }

    /**
     * Result of the web activity opened by btnReg. Code 0 goes straight to doUpgrade with an empty
     * number, which then reads whatever passport session is current; any other code shows
     * resultDesc, or a generic login-failure string when it is null.
     */
    @Override
    public void onCallback(int resultCode, String resultDesc, Object extraData) {
        if (resultCode == 0) {
            doUpgrade("");
        }else{
            LogUtils.logMessage("BaiduPlatformSDK", "pass login fail");

            if (resultDesc == null) {
                resultDesc = vc.getActivity().getString(ResourceHelper.getStringId(vc.getActivity(), "bdp_error_fail_login"));
            }

            ToastUtils.showText(vc.getContext(), resultDesc);
        }
    }
}
