/*
 * Drives a screen that binds the logged-in user to a phone number or mail address. Guest users and
 * non-guest users each get their own texts and their own AccountActions calls. The user enters an
 * account, requests a verification code, then submits the account, password and code. The complete
 * button stays disabled until checkInput finds all three filled and the account equal to the one a
 * code was last successfully sent to. A nested countdown handler relabels the code button while it
 * runs and re-enables it when stopped, and editing the account stops it; results arrive through
 * callbacks that show toasts, hide the loading status or move on to another screen.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.AutoCompleteUtils;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.DisplayNameUtils;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtils;

public class VisitorBindViewController extends ViewController {

    /**
     * Countdown for the get-code button, holding this controller; onProcess receives a count from
     * the CountdownHandler base and shows the remaining value as 60 minus that count.
     */
    private static class ResetVerifyCodeGettingHandler
            extends CountdownHandler<VisitorBindViewController> {

        public ResetVerifyCodeGettingHandler(VisitorBindViewController viewController) {
            super(viewController);
        }

        @Override
        protected void onStart(VisitorBindViewController viewController) {

        }

        /**
         * Stops once the count reaches 60 or the host activity is finishing, so no text is set on
         * a finishing screen; otherwise the reget label is formatted with 60 - cnt, so a count of
         * 15 shows 45.
         */
        @Override
        protected void onProcess(VisitorBindViewController activity, int cnt) {
            if (cnt >= 60 || activity.getActivity().isFinishing()) {
                stop();
            } else {
                activity.btnGetVerifycode.setText(
                        activity.getContext().getString(ResourceHelper.getStringId(activity.getContext(),
                        "bdp_account_visitor_bind_verifycode_reget"), 60 - cnt));
            }
        }

        /**
         * Runs on every stop, whether the count ran out or the account watcher stopped it early,
         * restoring the get label and re-enabling the button that the get-code click handler
         * disabled.
         */
        @Override
        protected void onStop(VisitorBindViewController activity) {
            activity.btnGetVerifycode.setText(ResourceHelper
                    .getStringId(activity.getContext(), "bdp_account_visitor_bind_verifycode_get"));
            activity.btnGetVerifycode.setEnabled(true);
        }

    }

    private TextView txtTitle;

    private ImageView imgClose;

    private TextView txtTip;

    private AutoCompleteTextView actvAccount;

    private ImageView imgAccountDel;

    private EditText edtPassword;

    private ImageView imgPasswordDel;

    private ImageView imgPasswordShow;

    private EditText edtVerifycode;

    private ImageView imgVerifycodeDel;

    private Button btnGetVerifycode;

    private TextView txtLoginMail;

    private Button btnComplete;

    /**
     * Fetched in the constructor; its isGuest() result picks between the guest and non-guest
     * texts, code requests and bind calls throughout the screen.
     */
    private BDPlatformUser user = null;

    /**
     * Tracks whether the password is currently shown as plain text; flipped by the eye icon
     * handler.
     */
    private boolean isPasswordShow = false;

    /**
     * Created anew on each successful code send and null until the first one, which is why the
     * account watcher checks it for null before stopping it.
     */
    private ResetVerifyCodeGettingHandler codeGettingHandler;

    // 验证码关联的账号
    private String verifyAccount;

    /**
     * Reads the logged-in user from the SDK and closes the activity straight away when there is
     * none.
     */
    public VisitorBindViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);

        user = BDPlatformSDK.getInstance().getLoginUserInternal(getContext());

        if (user == null) {
            finishActivityFromController();
        }

    }

    /**
     * Inflates the layout and binds every widget by looking resource ids up by name through
     * ResourceHelper. All later handlers read these fields, so this must have run before
     * onInitView. The complete button's text color is forced to opaque white.
     */
    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(getContext(), "bdp_view_controller_account_visitor_bind"), null);
        txtTitle = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtTitle"));
        imgClose = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgClose"));
        txtTip = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtTip"));
        actvAccount = (AutoCompleteTextView) view.findViewById(ResourceHelper.getId(getContext(), "actvAccount"));
        imgAccountDel = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgAccountDel"));
        edtPassword = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtPassword"));
        imgPasswordDel = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgPasswordDel"));
        imgPasswordShow = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgPasswordShow"));
        edtVerifycode = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtVerifycode"));
        imgVerifycodeDel = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgVerifycodeDel"));
        btnGetVerifycode = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnGetVerifycode"));
        txtLoginMail = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtLoginMail"));
        btnComplete = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnComplete"));

        btnComplete.setTextColor(Color.parseColor("#ffffffff") );
        return view;
    }

    /**
     * Wires all listeners and picks texts by user type. It ends with checkInput, which disables
     * the complete button at first because no code has been sent yet, and then defers to the base
     * class.
     */
    @Override
    protected void onInitView(Activity activity, View rootView) {

        actvAccount.setHintTextColor(ResUtil.getColor(activity, "bdp_color_text_hint"));

        // Guest users also get tag 16 recorded; non-guest users see the not-baidu title, tip and
        // hint instead.
        if (user.isGuest()) {
            TagRecorder.onTag(activity, TagCodes.getTagCode(16));
            txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_title"));
            txtTip.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_tip"));
            actvAccount.setHint(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_hint_account"));
        } else {
            txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_title_not_baidu"));
            txtTip.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_tip_not_baidu"));
            actvAccount.setHint(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_hint_account_not_baidu"));
        }

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finishActivityFromController();

            }
        });

        AutoCompleteUtils.attachTo(actvAccount);

        actvAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The clear icon shows only while the field is focused and non-empty; INVISIBLE keeps
            // its layout space so neighbouring views do not shift.
            @Override
            public void afterTextChanged(Editable s) {
                if (actvAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
                checkInput();

                // 如果已经获取验证码，需要停止计数
                if (codeGettingHandler != null && codeGettingHandler.isRunning()) {
                    // Stopping triggers onStop, which re-enables the get button so a code can be
                    // requested for the new account. The checkInput call above has already
                    // disabled completion, because the text no longer equals verifyAccount.
                    codeGettingHandler.stop();
                }
            }
        });

        // Keeps the clear icon in step with focus, since the text watcher alone would leave it
        // shown after focus moves to another field.
        actvAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && actvAccount.getText().length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        imgAccountDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actvAccount.setText("");
            }
        });

        edtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Same rule as the account field, except that the password clear icon uses GONE and
            // any running countdown is left untouched.
            @Override
            public void afterTextChanged(Editable s) {
                if (edtPassword.isFocused() && s.length() > 0) {
                    imgPasswordDel.setVisibility(View.VISIBLE);
                } else {
                    imgPasswordDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });

        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPassword.getText().length() > 0) {
                    imgPasswordDel.setVisibility(View.VISIBLE);
                } else {
                    imgPasswordDel.setVisibility(View.GONE);
                }
            }
        });

        // Any editor action on the password field just hides the keyboard; returning true consumes
        // it so no default action follows.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });


        imgPasswordDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtPassword.setText("");
            }
        });

        // Toggles between hidden and visible password input types and swaps the eye icon to match
        // the new state.
        imgPasswordShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPasswordShow) {
                    edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    isPasswordShow = false;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_password_unshow"));
                } else {
                    edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    isPasswordShow = true;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_password_show"));
                }

                // Setting a password input type can switch the field to a monospace typeface, so
                // sans serif is reapplied after either switch to keep both states alike.
                edtPassword.setTypeface(Typeface.SANS_SERIF);
            }
        });

        edtVerifycode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The code field follows the same clear-icon rule as the account field, and every
            // change reruns checkInput.
            @Override
            public void afterTextChanged(Editable s) {
                if (edtVerifycode.isFocused() && s.length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.INVISIBLE);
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
                    imgVerifycodeDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtVerifycode.setText("");
            }
        });

        // Normalizes the typed account and rejects it with a toast unless it is a phone number or
        // a mail address; otherwise it requests a code through the call matching the user type.
        btnGetVerifycode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String bindUserName = AccountNameUtils.normalizeAccount(actvAccount.getText().toString());

                final boolean isPhone = DisplayNameUtils.isPhoneNumber(bindUserName);
                final boolean isMail = AccountNameUtils.isMailAddress(bindUserName);
                if (!isPhone && !isMail) {
                    ToastUtils.show(getContext(), ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_wrong_account"));
                } else {
                    boolean invoked;
                    if (user.isGuest()) {
                        invoked = AccountActions.sendVerifyCode(getContext(),
                                bindUserName, new ICallback<Void>() {

                            @Override
                            public void onCallback(int resultCode, String msg,
                                                   Void callbackParams) {
                                handleSendCodeCallback(resultCode, msg, isPhone, bindUserName);
                            }
                        });
                    } else {
                        // 查找当前登录的token
                        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
                        // The non-guest request carries the current passport token, or null when
                        // no login user is held.
                        String token = null != loginUser ? loginUser.getToken() : null;

                        // 已登录账号非百度账号的场景
                        invoked = AccountActions.sendVerifyCodeNotBaidu(getContext(),
                                bindUserName, token, new ICallback<Void>() {

                            @Override
                            public void onCallback(int resultCode, String msg,
                                                   Void callbackParams) {
                                handleSendCodeCallback(resultCode, msg, isPhone, bindUserName);
                            }
                        });
                    }
                    // The button is disabled and shows the getting label only when the action
                    // reports it was invoked. It is re-enabled either by a failed callback or when
                    // the countdown stops.
                    if (invoked) {
                        btnGetVerifycode.setEnabled(false);
                        btnGetVerifycode.setText(ResourceHelper
                                .getStringId(getContext(), "bdp_account_visitor_bind_verifycode_getting"));
                    }
                }
            }
        });

        // Opens a web page for logging into the mailbox of the account the code was sent to,
        // falling back to a fixed page when no mail login URL is found for it.
        txtLoginMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mailUrl = AccountNameUtils.getMailLoginUrl(verifyAccount);
                if (TextUtils.isEmpty(mailUrl)) {
                    mailUrl = "http://www.baidu.com/";
                }
                WebActivity.show(getContext(), getContext().getString(ResourceHelper
                        .getStringId(getContext(), "bdp_account_visitor_bind_login_mail")), mailUrl);
            }
        });

        // Submits the normalized account, code and password: guests use bindGuest, others use
        // bindNotBaidu with the current token. The loading status is shown only if a call was
        // invoked, and each result handler hides it again.
        btnComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the same fields in the same normalized form as checkInput, so what is
                // submitted matches what enabled the button.
                String bindUserName = AccountNameUtils.normalizeAccount(actvAccount.getEditableText().toString());

                String pwd = edtPassword.getEditableText().toString();
                String vcode = edtVerifycode.getEditableText().toString();
                boolean invoked;

                if (user.isGuest()) {
                    invoked = AccountActions.bindGuest(getContext(), bindUserName,
                            vcode, pwd, new ICallback<Object>() {

                        @Override
                        public void onCallback(int resultCode, String msg, Object callbackParams) {
                            handleGuestBindCallback(resultCode, msg);
                        }
                    });
                } else {
                    // 查找当前登录的token
                    LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
                    String token = null != loginUser ? loginUser.getToken() : null;
                    // 非游客绑定
                    invoked = AccountActions.bindNotBaidu(getContext(), bindUserName,
                            vcode, pwd, token, new ICallback<Object>() {
                        @Override
                        public void onCallback(int resultCode, String msg, Object callbackParams) {
                            handleNotBaiduBindCallback(resultCode, msg, callbackParams);
                        }
                    });
                }

                if (invoked) {
                    loadStatusShow(null);
                }
            }
        });

        checkInput();

        super.onInitView(activity, rootView);
    }


    /**
     * Enables the complete button only when the account passes isAccountValid and both password
     * and code are non-empty; for example, a valid account with an empty code leaves it disabled.
     * Called from every text watcher, from onInitView and after a code is sent.
     */
    private void checkInput() {
        String account = AccountNameUtils
                .normalizeAccount(actvAccount.getEditableText().toString());
        String pwd = edtPassword.getEditableText().toString();
        String vcode = edtVerifycode.getEditableText().toString();

        if (!isAccountValid(account)) {
            btnComplete.setEnabled(false);
        } else if (TextUtils.isEmpty(pwd)) {
            btnComplete.setEnabled(false);
        } else if (TextUtils.isEmpty(vcode)) {
            btnComplete.setEnabled(false);
        } else {
            btnComplete.setEnabled(true);
        }
    }

    /**
     * 处理发送验证码回调
     */
    private void handleSendCodeCallback(int resultCode, String msg, boolean isPhone, String account) {
        // On success, remembers the account, reruns checkInput, starts a fresh countdown and shows
        // the mail login link only for mail accounts, with a matching toast. On failure, the get
        // button is restored and the returned message is shown.
        if (resultCode == 0) {
            // 设置关联账号，用于判断验证码邮箱
            verifyAccount = account;
            // 需要调用此行，内部可获取到verifyAccount
            checkInput();

            codeGettingHandler = new ResetVerifyCodeGettingHandler(VisitorBindViewController.this);
            codeGettingHandler.start();

            // isPhone was computed from this same account at click time, so it alone chooses SMS
            // or mail wording and whether the mail link appears.
            if (isPhone) {
                txtLoginMail.setVisibility(View.INVISIBLE);
                ToastUtils.show(getContext(), ResourceHelper.getStringId(getContext(),
                        "bdp_account_visitor_bind_sent_tip_sms"));
            } else {
                txtLoginMail.setVisibility(View.VISIBLE);
                ToastUtils.show(getContext(), ResourceHelper.getStringId(getContext(),
                        "bdp_account_visitor_bind_sent_tip_mail"));
            }
        } else {
            btnGetVerifycode.setEnabled(true);
            btnGetVerifycode.setText(ResourceHelper
                    .getStringId(getContext(), "bdp_account_visitor_bind_verifycode_get"));
            ToastUtils.show(getContext(), msg);
        }
    }

    /**
     * 处理游客绑定回调
     */
    private void handleGuestBindCallback(int result, String msg) {
        // On success, clears the passport token, records tag 17, sets result 0 for the activity
        // and moves to a success tip screen given a title, the bound account, a tip and a remark.
        if (result == 0) {

            LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
            if (loginUser != null) {
                loginUser.setToken(null);
            }

            TagRecorder.onTag(getActivity(), TagCodes.getTagCode(17));
            setActivityCallbackResult(0, getContext().getString(ResourceHelper
                    .getStringId(getContext(), "bdp_passport_visitor_bind")), null);

            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_title", getContext().getString(ResourceHelper
                    .getStringId(getContext(), "bdp_account_visitor_bind_title")));
            bundle.putString("bundle_key_account", verifyAccount);
            bundle.putString("bundle_key_tip", getContext().getString(ResourceHelper
                    .getStringId(getContext(), "bdp_account_visitor_bind_success_tip")));
            // 手机绑定与邮箱绑定使用不同的备注
            String remarkid = (DisplayNameUtils.isPhoneNumber(verifyAccount)) ?
                    "bdp_account_visitor_bind_success_remark_phone" : "bdp_account_visitor_bind_success_remark_mail";
            // The remark depends on whether verifyAccount is a phone number; any other account is
            // treated as a mail address.
            bundle.putString("bundle_key_remark", getContext().getString(ResourceHelper
                    .getStringId(getContext(), remarkid)));

            showNextWithoutStackFromController(new SuccessTipViewController(getViewControllerManager()), bundle);

        } else {
            // Failures with codes of 1000 or more also record tag 18; every failure shows the
            // returned message and leaves the form in place.
            if (result >= 1000) {
                TagRecorder.onTag(getActivity(), TagCodes.getTagCode(18));
            }
            ToastUtils.show(getContext(), msg);
        }

        // Runs on both branches, matching the loadStatusShow made by the complete handler.
        loadStatusHide();
    }

    /**
     * 处理已登录账号为非百度账号时的绑定回调
     */
    private void handleNotBaiduBindCallback(int result, String msg, Object callbackParams) {
        // Success clears the token and reports result 0 as on the guest path, then chooses the
        // next screen from callbackParams.
        if (result == 0) {
            LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
            if (loginUser != null) {
                loginUser.setToken(null);
            }
            setActivityCallbackResult(0, getContext().getString(ResourceHelper
                    .getStringId(getContext(), "bdp_passport_visitor_bind")), null);
            // Only a LoginContext that carries a prompt leads to the tip screen, which shows the
            // prompt's title and message; any other result closes the activity.
            if (callbackParams != null && callbackParams instanceof LoginContext) {
                LoginContext loginContext = (LoginContext) callbackParams;
                if (loginContext.getPrompt() != null) {
                    TipUpgradeDoneViewController controller = new TipUpgradeDoneViewController(getViewControllerManager(),
                            loginContext.getPrompt().getTitle(), loginContext.getPrompt().getMessage());

                    controller.setOkButtonText(ResUtil.getString(getActivity(), "bdp_account_visitor_bind_tip_ok_not_baidu"));

                    // Confirming records tag 2 and opens the login screen for the stored login
                    // type: 0 opens the baidu login screen, while 1 and 2 open their own screens
                    // with index 0 in the bundle. Other types do nothing.
                    controller.setOnOkClickListener(new TipUpgradeDoneViewController.OnOkClickListener() {
                        @Override
                        public void onClick() {
                            // 点击确认后跳转到登录
                            TagRecorder.onTag(getActivity(), TagCodes.getTagCode(2));
                            Bundle bundle = new Bundle();
                            switch (AccountActions.getLoginType(getActivity())) {
                                case 0:
                                    showNextWithoutStackFromController(
                                            new LoginBaiduViewNewControllerFt(getViewControllerManager()), null);
                                    break;
                                case 1:
                                    bundle.putInt("bundle_key_index", 0);
                                    showNextWithoutStackFromController(
                                            new LoginDKViewController(getViewControllerManager()), bundle);
                                    break;
                                case 2:
                                    bundle.putInt("bundle_key_index", 0);
                                    showNextWithoutStackFromController(
                                            new Login91ViewController(getViewControllerManager()), bundle);
                                    break;

                                default:
                                    break;

                            }

                        }
                    });

                    showNextWithoutStackFromController(controller, null);
                } else {
                    finishActivityFromController();
                }
            } else {
                finishActivityFromController();
            }
        } else {
            // Failures only show the message, so the form stays filled for another try.
            ToastUtils.show(getContext(), msg);
        }

        loadStatusHide();
    }

    /**
     * True only for a non-empty account that equals the one a code was last sent to and is a phone
     * number or mail address. For example, after a code is sent to a mail address, editing one
     * character makes the text differ from verifyAccount, so completion stays disabled until a new
     * code is sent.
     */
    private boolean isAccountValid(String account) {
        return !TextUtils.isEmpty(account)
                && account.equals(verifyAccount)
                && (DisplayNameUtils.isPhoneNumber(account) || AccountNameUtils.isMailAddress(account));
    }

}
