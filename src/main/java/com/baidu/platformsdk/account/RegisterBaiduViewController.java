/*
 * Runs a sign-up screen for a passport account and then logs the new account in. onCreateView
 * inflates the layout and looks up each widget by resource name, and onInitView attaches the
 * listeners that read those fields. Each field's text watcher toggles its clear icon and reruns
 * checkInput, which decides whether the register button is enabled. Tapping register checks the
 * fields again, shows a loading state and starts an ActionTask whose execute calls quickUserReg.
 * When registration succeeds, the new session's username and bduss go to
 * AccountActions.loginWithBduss, and a login result of 0 becomes the activity's finish result.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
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
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.utils.StatEvent;

/**
 * Also serves as the touch listener for the three edit fields and the register button, through
 * onTouch below.
 */
public class RegisterBaiduViewController extends ViewController implements View.OnTouchListener {
    /**
     * Fallback agreement address, stored in agreementUrl when fetching the address fails or
     * returns an empty value.
     */
    private static final String URL_BAIDU_AGREEMENT = "http://wappass.baidu.com/passport/agreement";
    // views
    private TextView txtBack;
    private ImageView imgClose;
    private EditText edtAccount;
    private ImageView imgAccountDel;
    private EditText edtPass;
    private ImageView imgPassDel;
    private ImageView imgPasswordShow;//眼睛图片，密码是否显示切换
    private LinearLayout linVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeLoading;
    private ImageView imgChangeVerifycode;
    private Button btnRegister;
    private TextView txtAgreement;
    private boolean isPasswordShow = true; //密码是否显示默认显示

    /**
     * Starts true and is set to false by the first opStat call; nothing in this class sets it back
     * to true.
     */
    private boolean opStatRequired = true;

    /**
     * Cached agreement address. It is null until the first agreement tap fills it, and later taps
     * open it without fetching again.
     */
    private String agreementUrl;

    public RegisterBaiduViewController(ViewControllerManager viewControllerManager) {

        super(viewControllerManager);
    }

    /**
     * Every widget is resolved through ResourceHelper by name, so the IDs are found at runtime.
     * onInitView dereferences all of these fields, so they must be set before it runs.
     */
    @Override
    protected View onCreateView(Activity activity) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(
                ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_register_baidu"),
                null);
        txtBack = (TextView) view.findViewById(
                ResourceHelper.getId(activity, "txtBack"));
        imgClose = (ImageView) view.findViewById(
                ResourceHelper.getId(activity, "imgClose"));
        edtAccount = (EditText) view.findViewById(
                ResourceHelper.getId(activity, "edtAccount"));
        imgAccountDel = (ImageView) view.findViewById(
                ResourceHelper.getId(activity, "imgAccountDel"));
        edtPass = (EditText) view.findViewById(
                ResourceHelper.getId(activity, "edtPass"));
        imgPassDel = (ImageView) view.findViewById(
                ResourceHelper.getId(activity, "imgPassDel"));
        imgPasswordShow = (ImageView) view.findViewById(
                ResourceHelper.getId(getContext(), "imgPasswordShow"));
        linVerifycode = (LinearLayout) view.findViewById(
                ResourceHelper.getId(activity, "linVerifycode"));
        edtVerifycode = (EditText) view.findViewById(
                ResourceHelper.getId(activity, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) view.findViewById(
                ResourceHelper.getId(activity, "imgVerifycodeDel"));
        imgVerifycode = (ImageView) view.findViewById(
                ResourceHelper.getId(activity, "imgVerifycode"));
        imgVerifycodeLoading = (ImageView) view.findViewById(
                ResourceHelper.getId(activity, "imgVerifycodeLoading"));
        imgChangeVerifycode = (ImageView) view.findViewById(
                ResourceHelper.getId(activity, "imgChangeVerifycode"));
        btnRegister = (Button) view.findViewById(
                ResourceHelper.getId(activity, "btnRegister"));
        txtAgreement = (TextView) view.findViewById(
                ResourceHelper.getId(activity, "txtAgreement"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // Back records an analytics tag, then tries to show the previous controller. If
        // showPrevious returns false, the whole activity is closed instead.
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagCodes.tagOf(81));
                if (!showPrevious(null)) {
                    finishActivityFromController();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close always finishes the activity, no matter whether a previous controller
                // exists.
                TagRecorder.onTag(getContext(), TagCodes.tagOf(82));
                finishActivityFromController();
            }
        });

        // Registering this controller's onTouch has no effect on input, because onTouch returns
        // false and the field's own touch handling still runs.
        edtAccount.setOnTouchListener(this);
        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon needs both focus and text. For example, text that changes while
                // another field has focus leaves this icon hidden.
                if (edtAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.GONE);
                }
                // Runs after every edit so that the button state reflects all three fields, not
                // only this one.
                checkInput();
            }
        });
        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Handles focus moving without any text change, which the watcher above would not
                // see.
                if (hasFocus && edtAccount.getText().length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.GONE);
                }
            }
        });
        imgAccountDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the icon and, through
                // checkInput, disables the register button.
                edtAccount.setText("");
            }
        });

        edtPass.setOnTouchListener(this);
        edtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtPass.isFocused() && s.length() > 0) {
                    imgPassDel.setVisibility(View.VISIBLE);
                } else {
                    imgPassDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });
        edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPass.getText().length() > 0) {
                    imgPassDel.setVisibility(View.VISIBLE);
                } else {
                    imgPassDel.setVisibility(View.GONE);
                }
            }
        });
        // Returns true for any action ID, so the editor action is consumed after the keyboard is
        // hidden.
        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {//回车键监听，当按回车时自动隐藏软件盘
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        imgPassDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPass.setText("");
            }
        });

        imgPasswordShow.setOnClickListener(new View.OnClickListener() {//眼睛图片，密码是否显示切换
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagCodes.tagOf(101));

                // Toggles between the password and visible-password input variations and keeps
                // isPasswordShow and the eye icon in step with the mode now shown.
                if (isPasswordShow) {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordShow = false;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_account_icon_pwd_hidden"));
                } else {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordShow = true;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_account_icon_pwd_shown"));
                }
                // Changing the input type to a password variation can switch the field to a
                // monospace font, so the typeface is reset after each toggle to keep both modes in
                // sans-serif.
                edtPass.setTypeface(Typeface.SANS_SERIF);
            }
        });

        edtVerifycode.setOnTouchListener(this);
        edtVerifycode.addTextChangedListener(new TextWatcher() {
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
        imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtVerifycode.setText("");
            }
        });
        imgChangeVerifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tag and asks for a fresh captcha. loadCaptchaImage does nothing when
                // the account service has no captcha key.
                TagRecorder.onTag(getContext(), TagCodes.tagOf(97));

                loadCaptchaImage();
            }
        });

        btnRegister.setOnTouchListener(this);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw, untrimmed text is checked here, while quickUserReg trims the username.
                // For example, " bob " passes this check and registers as "bob".
                String username = edtAccount.getEditableText().toString();
                String password = edtPass.getEditableText().toString();
                String verifycode = edtVerifycode.getEditableText().toString();

                if (TextUtils.isEmpty(username)) {
                    ToastUtils.show(getContext(), ResourceHelper.getString(
                            getContext(), "bdp_error_empty_username"));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(getContext(), ResourceHelper.getString(
                            getContext(), "bdp_error_empty_password"));
                    return;
                }
                // The code is required only while its row is visible; a GONE row skips this check.
                if (linVerifycode.getVisibility() == View.VISIBLE
                        && TextUtils.isEmpty(verifycode)) {
                    ToastUtils.show(getContext(), ResourceHelper.getString(
                            getContext(), "bdp_error_empty_verifycode"));
                    return;
                }

                TagRecorder.onTag(getContext(), TagCodes.tagOf(87));
                // If the pre-action check fails, its message is shown as a toast and the loading
                // state is dropped. Otherwise execute starts the registration.
                ActionTask action = new ActionTask(getContext()) {
                    @Override
                    protected void onPreActionFail(Context context, int code,
                            String msg) {
                        ToastUtils.show(context, msg);
                        RegisterBaiduViewController.this.loadStatusHide();
                    }

                    @Override
                    protected void execute(Context context) {
                        RegisterBaiduViewController.this.quickUserReg();
                        // The loading state is hidden right after quickUserReg starts; its success
                        // callback later shows its own message for the login step.
                        RegisterBaiduViewController.this.loadStatusHide();
                    }
                };
                // The loading state is shown before startAction, so either callback path of the
                // task can hide it.
                loadStatusShow(null);
                AccountActions.startAction(getContext(), action);
            }
        });

        txtAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagCodes.tagOf(68));

                // The first tap fetches the address; once agreementUrl is set, later taps open it
                // directly.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    // 如果url有值，直接显示对应地址
                    WebActivity.show(getContext(), null, agreementUrl);
                } else {
                    // 如果url无值，获取对应地址
                    AccountActions.fetchAgreementUrl(getContext(), new ICallback<String>() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, String url) {
                            // Only result code 0 with a non-empty address is kept. Any other
                            // outcome stores the fallback, so later taps also skip the fetch.
                            if (resultCode == 0 && !TextUtils.isEmpty(url)) {
                                agreementUrl = url;
                            } else {
                                agreementUrl = URL_BAIDU_AGREEMENT;
                            }
                            // 显示WebView页面
                            WebActivity.show(getContext(), null, agreementUrl);
                        }
                    });
                }
            }
        });

        // Runs once at setup so the button starts disabled while the fields are empty, before any
        // text watcher fires.
        checkInput();
    }

    /**
     * Requests a new captcha only when the account service already holds a captcha key. onStart
     * swaps in the spinner and clears the typed code, and onFinish restores the image whether the
     * request succeeded or failed.
     */
    private void loadCaptchaImage() {
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService()
                    .getCaptcha(new SapiCallback<GetCaptchaResult>() {
                        @Override
                        public void onSuccess(GetCaptchaResult result) {
                            LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                            Bitmap bitmap = BitmapFactory.decodeByteArray(
                                    result.captchaImage, 0, result.captchaImage.length);
                            imgVerifycode.setImageBitmap(bitmap);
                        }
                        
                        @Override
                        public void onFailure(GetCaptchaResult result) {
                            // On failure the result is only logged, and the previous captcha image
                            // stays on screen.
                            LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                        }
                        
                        @Override
                        public void onStart() {
                            setVerifyCodeLoading(true);
                            // Clearing the code fires its watcher, so checkInput disables the
                            // button while the code row is visible.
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
     * Enables the register button only when the account is not empty, the password has at least 6
     * characters (5 characters, e.g. "abc12", is not enough; "abc123" is) and, if the code row is
     * visible, the code is not empty. Any unmet rule returns early and leaves the button disabled.
     */
    private void checkInput() {
        // The button is disabled first, so each early return below leaves it disabled and only a
        // full pass re-enables it.
        btnRegister.setEnabled(false);
        String username = edtAccount.getEditableText().toString();
        String password = edtPass.getEditableText().toString();
        String verifycode = edtVerifycode.getEditableText().toString();

        if (TextUtils.isEmpty(username)) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            return;
        }
        if (password.length() < 6) {
            return;
        }
        if (linVerifycode.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(verifycode)) {
            return;
        }

        btnRegister.setEnabled(true);
    }

    /**
     * GONE removes the code row from the layout, and both checkInput and the register click then
     * stop requiring a code. checkInput is not rerun here, so the button state changes only on the
     * next edit.
     */
    private void setVerifyCodeVisibility(boolean visibility) {
        linVerifycode.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the hidden view, so the row does not shift.
     * The spinner's background must be an AnimationDrawable, or the cast throws a
     * ClassCastException.
     */
    private void setVerifyCodeLoading(boolean loading) {
        if (loading) {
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
     * Clears opStatRequired on the first call; the statEvent argument is not read.
     */
    protected void opStat(StatEvent statEvent) {
        if (opStatRequired) {
            opStatRequired = false;
        }
    }

    /**
     * Registers the passport account by name and password, then logs in with its session.
     */
    private void quickUserReg() {
        // Only the username is trimmed; spaces in the password are sent as typed.
        String username = edtAccount.getEditableText().toString().trim();
        String password = edtPass.getEditableText().toString();
        SapiAccountManager.getInstance().getAccountService().userReg(new SapiCallback<SapiResult>() {
            @Override
            public void onSuccess(SapiResult result) {
                // On success the session is read back from SapiAccountManager, and its username
                // and bduss are used for the platform login.
                SapiAccount session = SapiAccountManager.getInstance().getSession();
                // Replaces the loading text with the account-created login message while
                // loginWithBduss runs.
                loadStatusShow(ResourceHelper.getStringId(getContext(), "bdp_dialog_loading_account_created_login"));
                AccountActions.loginWithBduss(getContext(), session.username, session.bduss, new ICallback<Object>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Object data) {
                        loadStatusHide();
                        // Result 0 sets the finish result with the passport login string. Result
                        // 95 is passed to AccountForbiddenProcessor with an empty callback, and
                        // any other code shows resultDesc as a toast.
                        if (resultCode == 0) {
                            setFinishActivityCallbackResult(0, getContext().getString(
                                    ResourceHelper.getStringId(getContext(), "bdp_passport_login")), null);
                        } else if (resultCode == 95) {
                            AccountForbiddenProcessor.process(getActivity(), resultDesc, new ForbiddenCallback() {
                                @Override
                                public void onCallback() {
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(), resultDesc);
                        }
                    }
                });
            }

            @Override
            public void onFailure(SapiResult result) {
                // A failed registration shows the service message; this callback does not touch
                // the loading state.
                ToastUtils.show(getContext(), result.getResultMsg());
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        }, username, password);
    }

    /**
     * Returning false means the event is not consumed, so focus, typing and clicks on the views
     * still work normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
