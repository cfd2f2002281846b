/*
 * Builds a username-and-password registration form inside a host view controller and handles its
 * input, captcha image, agreement link and submission. The constructor inflates the layout and
 * wires every listener, and getView hands the root view to the host. Each text watcher refreshes
 * the matching clear icon and calls checkInput, which decides whether the register button is
 * enabled. Pressing register checks the fields, records click statistics and runs an ActionTask
 * through AccountActions. The task's execute step calls quickUserReg, which sends the normalized
 * username, the password and the typed code to AccountActions.quickRegister and reacts to the
 * result code. The widget fields, the password visibility flag and a cached agreement address are
 * the state the handlers share.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.utils.StatEvent;

import java.util.Hashtable;

/**
 * Registers itself as the touch listener of the three text fields and the register button; see
 * onTouch for what that listener does.
 */
public class RegisterBridetraByUsernameViewController implements View.OnTouchListener {

    /**
     * Fallback agreement address, used when fetching the address returns a nonzero code or empty
     * data.
     */
    private static final String URL_BAIDU_AGREEMENT = "http://wappass.baidu.com/passport/agreement";
    /**
     * 整个布局
     */
    private View rootView;

    /**
     * Host controller that supplies the context and activity, the loading overlay, the soft
     * keyboard manager and the finish callback; every handler here goes through it.
     */
    private ViewController vc;

    private boolean isBaiduChannel;

    /**
     * 标题
     */
    private TextView txtBack;
    private ImageView imgClose;
    /**
     * 账号
     */
    private EditText edtAccount;
    private ImageView imgAccountDel;
    /**
     * 密码
     */
    private EditText edtPass;
    private ImageView imgPassDel;
    private ImageView imgPasswordShow;
    /**
     * 验证码
     */
    private LinearLayout linVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeLoading;
    private ImageView imgChangeVerifycode;

    private Button btnRegister;

    /**
     * 用户协议文案
     */
    private TextView txtAgreement;
    /**
     * 百度用户协议地址
     */
    private String agreementUrl;


    /**
     * Starts true, so the first tap on the eye icon switches the field to masked input; each later
     * tap flips it again.
     */
    private boolean isPasswordShow = true;

    /**
     * Cleared by the first opStat call and never set back to true.
     */
    private boolean opStatRequired = true;


    /**
     * Inflates and wires the view at once, so vc must already return a usable context when this
     * runs.
     */
    public RegisterBridetraByUsernameViewController(ViewController vc, boolean isBaiduChannel) {
        this.vc = vc;
        this.isBaiduChannel = isBaiduChannel;
        initView();
    }

    /**
     * Inflates the layout by resource name with no parent and looks up each widget by its id name
     * through ResourceHelper. initContent runs last because its listeners and its final checkInput
     * call need every field assigned.
     */
    private void initView() {
        Context context = vc.getContext();
        rootView =
                LayoutInflater.from(context).inflate(
                        ResourceHelper.getLayoutId(context, "bdp_view_controller_account_register_bridetra_username"),
                        null);

        txtBack = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtBack"));
        imgClose = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgClose"));
        edtAccount = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtAccount"));
        imgAccountDel = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgAccountDel"));
        edtPass = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPass"));
        imgPassDel = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPassDel"));
        imgPasswordShow = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPasswordShow"));
        linVerifycode = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linVerifycode"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        imgVerifycode = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycode"));
        imgVerifycodeLoading =
                (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeLoading"));
        imgChangeVerifycode = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeVerifycode"));
        btnRegister = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnRegister"));
        txtAgreement = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtAgreement"));
        initContent();
    }

    /**
     * The three text fields share one pattern: a watcher that updates the clear icon and re-runs
     * checkInput, a focus listener that applies the same icon rule, and a clear icon that empties
     * the field.
     */
    private void initContent() {
        /**
         * 关闭按钮
         */
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a tag, then asks the host to finish the activity instead of finishing it
                // directly.
                TagRecorder.onTag(vc.getActivity(), TagCodes.getCode(82));
                vc.finishActivityFromController();
            }
        });
        /**
         * 账号输入框
         */
        edtAccount.setOnTouchListener(this);
        edtAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon needs both focus and text: typing "a" into the focused field shows it,
                // deleting back to "" hides it, and a change while the field is unfocused keeps it
                // gone.
                imgAccountDel.setVisibility(edtAccount.isFocused() && s.length() > 0 ? View.VISIBLE : View.GONE);
                checkInput();
            }
        });

        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Applies the same rule on focus change, so leaving the field hides the icon even
                // though its text remains.
                imgAccountDel.setVisibility(
                        hasFocus && edtAccount.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        imgAccountDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides this icon and re-runs
                // checkInput, disabling the button.
                edtAccount.setText("");
            }
        });

        /**
         * 密码
         */
        edtPass.setOnTouchListener(this);
        edtPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imgPassDel.setVisibility(edtPass.isFocused() && s.length() > 0 ? View.VISIBLE : View.GONE);
                checkInput();
            }
        });

        edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgPassDel.setVisibility(hasFocus && edtPass.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Any editor action, such as the done key, only hides the keyboard; returning true marks
        // it as handled, so the default action does not run.
        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                vc.getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        imgPassDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPass.setText("");
            }
        });
        imgPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getActivity(), TagCodes.getCode(101));
                // When the password is currently shown, switch to masked input and the hidden
                // icon; otherwise switch to visible password input and the shown icon.
                if (isPasswordShow) {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordShow = false;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(vc.getContext(),
                            "bdp_account_icon_pwd_hidden"));
                } else {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordShow = true;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(vc.getContext(),
                            "bdp_account_icon_pwd_shown"));
                }
                // Setting a password input type can change the field's typeface to monospace, so
                // the sans-serif face is set again after either switch.
                edtPass.setTypeface(Typeface.SANS_SERIF);
            }
        });

        /**
         * 验证码
         */
        edtVerifycode.setOnTouchListener(this);
        edtVerifycode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imgVerifycodeDel.setVisibility(edtVerifycode.isFocused() && s.length() > 0 ? View.VISIBLE : View.GONE);
                checkInput();
            }
        });

        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgVerifycodeDel.setVisibility(
                        hasFocus && edtVerifycode.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtVerifycode.setText("");
            }
        });

        imgChangeVerifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a tag and requests a fresh image; loadCaptchaImage does nothing when the
                // account service holds no captcha key.
                TagRecorder.onTag(vc.getContext(), TagCodes.getCode(97));
                loadCaptchaImage();
            }
        });

        /**
         * 注册按钮
         */
        btnRegister.setOnTouchListener(this);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the raw text here; the username is normalized only later, in quickUserReg.
                String userName = edtAccount.getEditableText().toString();
                String password = edtPass.getEditableText().toString();
                // Only emptiness is checked here. Each failing case shows its own message and
                // returns before any statistics are recorded or any request starts.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.show(vc.getContext(),
                            ResourceHelper.getStringId(vc.getContext(), "bdp_error_empty_username"));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(vc.getContext(),
                            ResourceHelper.getStringId(vc.getContext(), "bdp_error_empty_password"));
                    return;
                }

                // The click is recorded twice, once to BiRecorder under the "actionname" key and
                // once to StatRecorder.
                Hashtable<String, String> content = new Hashtable<String, String>();
                content.put("actionname", "register_bridetra_click");
                BiRecorder.record("sdkvdetail"
                        , content);
                StatRecorder.getInstance(vc.getActivity()).record("register_bridetra_click");
                // The task reports through one of two hooks: onPreActionFail shows the error
                // message and hides the overlay; execute hides the overlay and starts
                // registration, which shows its own loading text.
                ActionTask actionTask = new ActionTask(vc.getContext()) {

                    @Override
                    protected void onPreActionFail(Context context, int errorNo, String errorMsg) {
                        ToastUtils.show(context, errorMsg);
                        vc.loadStatusHide();
                    }

                    @Override
                    protected void execute(Context context) {
                        vc.loadStatusHide();
                        quickUserReg();
                    }

                };
                // The overlay is shown before the task runs, which is why both task hooks hide it.
                vc.loadStatusShow(null);
                AccountActions.runAction(vc.getContext(), actionTask);
            }
        });

        txtAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getCode(68));
                // Uses the cached address when present. Otherwise it fetches one; a nonzero code
                // or empty data falls back to the constant. Either way the result is cached, so
                // later taps open the page without fetching again.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebActivity.show(vc.getContext(), null, agreementUrl);
                } else {
                    AccountActions.fetchAgreementUrl(vc.getContext(), new ICallback<String>() {
                        @Override
                        public void onCallback(int resultCode, String resultMsg, String data) {
                            if (resultCode == 0
                                    && !TextUtils.isEmpty(data)) {
                                agreementUrl = data;
                            } else {
                                agreementUrl = URL_BAIDU_AGREEMENT;
                            }
                            WebActivity.show(vc.getContext(), null, agreementUrl);
                        }
                    });
                }
            }
        });

        // With empty fields this returns at the first check, so the button starts disabled.
        checkInput();
    }

    /**
     * 注册
     */
    private void quickUserReg() {
        // Only the username is normalized through AccountNameUtils; the password and code are sent
        // as typed. The code can be empty when the captcha row is hidden, because checkInput only
        // requires it while that row is visible.
        String username = AccountNameUtils.normalize(edtAccount.getEditableText().toString());
        String password = edtPass.getEditableText().toString();
        String verifyCode = edtVerifycode.getEditableText().toString();
        vc.loadStatusShow(ResourceHelper.getStringId(vc.getContext(), "bdp_dialog_loading_login"));

        AccountActions.quickRegister(vc.getContext(), username, password, verifyCode, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Object data) {

                // The overlay is hidden before branching, so it is gone whatever code comes back.
                vc.loadStatusHide();
                // Code 0 records the registration and login success events to both recorders, then
                // sets the host's finish result to 0 with the login message string.
                if (resultCode == 0) {
                    Hashtable<String, String> content = new Hashtable<String, String>();
                    content.put("actionname", "register_bridetra_success");
                    BiRecorder.record("sdkvdetail"
                            , content);
                    Hashtable<String, String> contentSuccess = new Hashtable<String, String>();
                    contentSuccess.put("actionname", "register_success");
                    BiRecorder.record("sdkvdetail"
                            , contentSuccess);
                    StatRecorder.getInstance(vc.getActivity()).record("register_bridetra_success");
                    StatRecorder.getInstance(vc.getActivity()).record("register_success");

                    Hashtable<String, String> content1 = new Hashtable<String, String>();
                    content1.put("actionname", "login_success");
                    BiRecorder.record("sdkvdetail"
                            , content1);
                    StatRecorder.getInstance(vc.getActivity()).record("login_success");

                    vc.setFinishActivityCallbackResult(0,
                            vc.getContext().getString(
                                    ResourceHelper.getStringId(vc.getContext(), "bdp_passport_login"))
                            , null);

                } else if (resultCode == 95) {
                    // account is forbidden
                    AccountForbiddenProcessor.process(vc.getActivity(), resultMsg, new ForbiddenCallback() {
                        @Override
                        public void onCallback() {

                        }
                    });
                } else {
                    // Any other code shows the message returned by the call.
                    ToastUtils.show(vc.getContext(), resultMsg);
                }
            }
        });
    }

    /**
     * Requests an image only when the account service reports a non-empty captcha key. onStart
     * clears the typed code and shows the spinner, onSuccess decodes the returned bytes into the
     * image view, and onFinish restores the image view. A failure only writes a log line and
     * leaves the previous image in place.
     */
    private void loadCaptchaImage() {
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // passing null leaves the view with no image.
                    Bitmap bt = BitmapFactory.decodeByteArray(result.captchaImage, 0,
                            result.captchaImage.length);
                    imgVerifycode.setImageBitmap(bt);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    setVerifyCodeLoading(true);
                    // Clearing the code fires its watcher, so checkInput disables the button while
                    // the captcha row is visible.
                    edtVerifycode.setText("");
                }

                @Override
                public void onFinish() {
                    setVerifyCodeLoading(false);
                }
            });
        }
    }

    /**
     * 输入检查
     */
    private void checkInput() {
        // Enables the button only when the username is non-empty, the password has at least 6
        // characters, and, if the captcha row is visible, a code has been typed. For example,
        // "abc12" (5 characters) does not enable it, but "abc123" does. A failing check returns
        // with the button disabled.
        String userName = edtAccount.getEditableText().toString();
        String password = edtPass.getEditableText().toString();
        String verifyCode = edtVerifycode.getEditableText().toString();
        btnRegister.setEnabled(false);
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            return;

        }
        if (password.length() < 6) {
            return;
        }
        if (linVerifycode.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(verifyCode)) {
                return;
            }
        }
        btnRegister.setEnabled(true);
    }

    /**
     * GONE, rather than INVISIBLE, takes the row out of the layout, and checkInput then stops
     * requiring a code.
     */
    private void setVerifyCodeVisibility(boolean visible) {
        linVerifycode.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE keeps both image slots in the layout, so swapping them does not shift the row. The
     * loading view's background must be an AnimationDrawable, or the casts below throw
     * ClassCastException.
     */
    private void setVerifyCodeLoading(boolean isLoading) {
        if (isLoading) {
            imgVerifycode.setVisibility(View.INVISIBLE);
            imgVerifycodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) imgVerifycodeLoading.getBackground()).start();
        } else {
            imgVerifycode.setVisibility(View.VISIBLE);
            imgVerifycodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) imgVerifycodeLoading.getBackground()).stop();
        }
    }

    /**
     * Only the first call changes anything, by clearing opStatRequired; later calls find it false,
     * and the event argument is never read.
     */
    protected void opStat(StatEvent event) {
        if (opStatRequired) {
            opStatRequired = false;
        }
    }

    /**
     * Rebuilds the view only when rootView is null; the constructor already inflates it, so this
     * normally returns the same view each time.
     */
    public View getView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    /**
     * Returning false leaves each touch unconsumed, so the fields and the button keep their normal
     * focus and click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
