/*
 * Runs a two-tab screen where a user logs in to an existing passport account or registers a new
 * one, then hands the session's bduss value to a host listener. onCreateView finds every widget by
 * resource name, and onInitView wires the text watchers and click handling. setTab stores the mode
 * in curIndex, and each text change reruns checkInput, which decides whether submit is enabled.
 * Submit runs an ActionTask into doSubmit, which picks passportLogin or quickUserReg by curIndex.
 * Both paths end in doUpgrade, though a login may first pass through a captcha, a proxy activity
 * or a login-type dialog.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.SapiLoginProxyActivity;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.NetworkUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.SapiResult;

/**
 * The class is its own click listener, so the single onClick method handles every tap by comparing
 * the view against the stored widget fields.
 */
public class UserUpgradeViewController extends ViewController implements View.OnClickListener {
    /**
     * These are the only values stored in curIndex; setTab and doSubmit switch on them, so any
     * other value would style no tab and make submit do nothing.
     */
    private static final int INDEX_LOGIN = 0;
    private static final int INDEX_REGISTER = 1;

    /**
     * Callbacks to the host; both calls are skipped while no listener has been set.
     */
    public interface OnUserUpgradeActionListener {
        void onFastUpgrade();

        /**
         * Receives the value read from the SAPI session under the key "bduss" once a login,
         * registration or proxy action succeeds.
         */
        void onLoggedIn(String bduss);
    }

    /**
     * Holds INDEX_LOGIN or INDEX_REGISTER; only setTab writes it, and onClick and doSubmit read
     * it.
     */
    private int curIndex;
    private TextView txtTabLogin;
    private TextView txtTabRegister;
    private EditText edtAccount;
    private ImageView imgAccountDel;
    private EditText edtPass;
    private ImageView imgPassDel;
    private ImageView imgShowPwd;
    private LinearLayout linVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeLoading;
    private ImageView imgChangeVerifycode;
    private Button btnSubmit;
    private TextView txtFastUpgrade;
    private ImageView imgClose;

    private OnUserUpgradeActionListener listener;

    /**
     * Starts true, so the first tap on imgShowPwd masks the password; each later tap flips it.
     */
    private boolean isPasswordShow = true;
    /**
     * Passed to SapiLoginProxyActivity.show and matched in the activity-result listener that
     * passportLogin sets, so a proxy result reaches doUpgrade only while both use this value.
     */
    private int passLoginProxyRequestCode = 1;

    public UserUpgradeViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Widgets are looked up by name through ResourceHelper, so every name here must match an
        // id in the inflated layout.
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity, "bdp_view_controller_user_upgrade"), null);

        this.txtTabLogin = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtTabLogin"));
        this.txtTabRegister = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtTabRegister"));

        this.edtAccount = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtAccount"));
        this.imgAccountDel = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgAccountDel"));

        this.edtPass = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtPass"));
        this.imgPassDel = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgPassDel"));
        this.imgShowPwd = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgShowPwd"));

        this.linVerifycode = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "linVerifycode"));
        this.edtVerifycode = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtVerifycode"));
        this.imgVerifycodeDel = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgVerifycodeDel"));
        this.imgVerifycode = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgVerifycode"));
        this.imgVerifycodeLoading = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgVerifycodeLoading"));
        this.imgChangeVerifycode = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgChangeVerifycode"));

        this.btnSubmit = (Button) view.findViewById(ResourceHelper.getId(activity, "btnSubmit"));

        this.txtFastUpgrade = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtFastUpgrade"));

        this.imgClose = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));

        // The submit label is forced to opaque white, written in ARGB as #ffffffff.
        btnSubmit.setTextColor(Color.parseColor("#ffffffff"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // Both tabs and every icon button send their taps to this class's onClick.
        txtTabLogin.setOnClickListener(this);
        txtTabRegister.setOnClickListener(this);

        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and holds text; the focus
                // listener below applies the same rule when focus moves, so typing and focusing
                // agree.
                if (edtAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
                // Re-evaluates the submit button after every edit.
                checkInput();
            }
        });
        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtAccount.getText().length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        imgAccountDel.setOnClickListener(this);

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
                    imgPassDel.setVisibility(View.INVISIBLE);
                }
                checkInput();

                // Drops any tag attached to the password field whenever its text changes.
                edtPass.setTag(null);
            }
        });
        edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPass.getText().length() > 0) {
                    imgPassDel.setVisibility(View.VISIBLE);
                } else {
                    imgPassDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Any editor action, such as the keyboard's done key, only hides the soft keyboard and
        // returns true to consume it; it does not submit.
        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        imgPassDel.setOnClickListener(this);
        imgShowPwd.setOnClickListener(this);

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
                    // Unlike the account and password clear icons, which become INVISIBLE and keep
                    // their space, this one becomes GONE and frees its space in the row.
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
        imgVerifycodeDel.setOnClickListener(this);
        imgChangeVerifycode.setOnClickListener(this);

        btnSubmit.setOnClickListener(this);

        imgClose.setOnClickListener(this);

        txtFastUpgrade.setOnClickListener(this);

        // Opening on the login tab also runs checkInput, so submit starts disabled while the
        // fields are empty.
        setTab(INDEX_LOGIN);
    }

    /**
     * Switches mode by changing the account hint, the tab colors and the submit label; the
     * selected tab turns white and the other light blue.
     */
    private void setTab(int index) {
        curIndex = index;

        switch (curIndex) {
            case INDEX_LOGIN: {
                edtAccount.setHint(ResourceHelper.getStringId(getContext(), "bdp_account_login_hint_account_baidu"));
                txtTabLogin.setTextColor(Color.parseColor("#ffffffff"));
                txtTabRegister.setTextColor(Color.parseColor("#ff90bcff"));
                btnSubmit.setText(ResourceHelper.getStringId(getContext(), "bdp_account_upgrade_btn_login"));
                // The fast-upgrade link appears only on the login tab, and only if the network is
                // connected at the moment the tab is set; it is not checked again later.
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    txtFastUpgrade.setVisibility(View.VISIBLE);
                } else {
                    txtFastUpgrade.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case INDEX_REGISTER: {
                edtAccount.setHint(ResourceHelper.getStringId(getContext(), "bdp_account_register_hint_account_baidu"));
                txtTabLogin.setTextColor(Color.parseColor("#ff90bcff"));
                txtTabRegister.setTextColor(Color.parseColor("#ffffffff"));
                btnSubmit.setText(ResourceHelper.getStringId(getContext(), "bdp_account_upgrade_btn_register"));
                txtFastUpgrade.setVisibility(View.INVISIBLE);
                break;
            }
        }

        checkInput();
    }

    /**
     * Enables submit only when the account and password are non-empty and, if the captcha row is
     * visible, the code is too. For example, with account "a", password "p" and a visible captcha
     * row holding no code, the third check fails and the button stays disabled. Whitespace counts
     * as text, because TextUtils.isEmpty tests only for zero length.
     */
    private void checkInput() {
        String account = edtAccount.getEditableText().toString();
        String pass = edtPass.getEditableText().toString();
        String vcode = edtVerifycode.getEditableText().toString();

        if (TextUtils.isEmpty(account)) {
            btnSubmit.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            btnSubmit.setEnabled(false);
            return;
        }

        if (linVerifycode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(vcode)) {
            btnSubmit.setEnabled(false);
            return;
        }

        btnSubmit.setEnabled(true);
    }

    /**
     * A new captcha is requested only when the account service already holds a captcha key; if
     * that key is null or empty, nothing happens and the old image stays.
     */
    private void loadCaptchaImage() {
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {

            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult getCaptchaResult) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");

                    Bitmap bitmap = BitmapFactory.decodeByteArray(getCaptchaResult.captchaImage, 0, getCaptchaResult.captchaImage.length);
                    imgVerifycode.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult getCaptchaResult) {
                    // On failure only a log line is written, so the view keeps whatever image it
                    // had before.
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // The code typed for the old image is cleared while the new one loads; the
                    // edit also triggers checkInput, which disables submit until a new code is
                    // entered.
                    setVerifyCodeLoading(true);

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
     * Swaps between the captcha image and the loading view; the loading view's background must be
     * an AnimationDrawable, or these casts throw ClassCastException.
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

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected does nothing.
        if (v == txtTabLogin) {
            if (curIndex != INDEX_LOGIN) {
                setTab(INDEX_LOGIN);
            }
        } else if (v == txtTabRegister) {
            if (curIndex != INDEX_REGISTER) {
                setTab(INDEX_REGISTER);
            }
        } else if (v == imgAccountDel) {
            // Clearing the account empties the password too; both edits run checkInput, which
            // leaves submit disabled.
            edtAccount.setText("");
            edtPass.setText("");
        } else if (v == imgPassDel) {
            edtPass.setText("");
        } else if (v == imgShowPwd) {
            // A true isPasswordShow means the text is currently visible, so this branch masks it
            // and the other branch reveals it.
            if (isPasswordShow) {
                edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                isPasswordShow = false;
                imgShowPwd.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_account_icon_pwd_hidden"));
            } else {
                edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                isPasswordShow = true;
                imgShowPwd.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_account_icon_pwd_shown"));
            }
            // Changing the input type can replace the field's typeface, so sans-serif is set again
            // after either branch to keep the font the same.
            edtPass.setTypeface(Typeface.SANS_SERIF);
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == imgChangeVerifycode) {

            // Any exception from analytics tagging is printed and does not stop the captcha
            // reload.
            try{
                TagRecorder.onTag(getContext(), TagCodes.of(88));
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadCaptchaImage();
        } else if (v == btnSubmit) {
            // Submit runs as an ActionTask through AccountActions, and loadStatusShow(null) is
            // called before it starts. Both ways out, a pre-action failure shown as a toast or
            // execute after doSubmit, call loadStatusHide.
            ActionTask actionTask = new ActionTask(getContext()) {
                @Override
                protected void onPreActionFail(Context context, int errorCode, String message) {
                    ToastUtils.show(context, message);

                    loadStatusHide();
                }

                @Override
                protected void execute(Context context) {
                    doSubmit();

                    loadStatusHide();
                }
            };

            loadStatusShow(null);
            AccountActions.runAction(getContext(), actionTask);
        } else if (v == imgClose) {

            // The close tap is tagged with the same exception guard, and then showPrevious is
            // called with null.
            try{
                TagRecorder.onTag(getContext(), TagCodes.of(83));
            } catch (Exception e) {
                e.printStackTrace();
            }

            showPrevious(null);
        } else if (v == txtFastUpgrade) {
            if (listener != null) {
                listener.onFastUpgrade();
            }
        }
    }

    /**
     * Records the tab's analytics tag, then starts that tab's flow. A login first tries
     * LoginType.MERGE, and a type conflict later retries it with PHONE or USERNAME from
     * showLoginTypeConfirmDialog.
     */
    private void doSubmit() {
        switch (curIndex) {
            case INDEX_LOGIN : {
                TagRecorder.onTag(getContext(), TagCodes.of(47));

                passportLogin(LoginDTO.LoginType.MERGE);

                break;
            }
            case INDEX_REGISTER: {
                TagRecorder.onTag(getContext(), TagCodes.of(48));

                quickUserReg();

                break;
            }
        }
    }

    /**
     * Builds a LoginDTO from the formatted account, the raw password and the current captcha text,
     * which is empty if no captcha was asked for, and sends it to the account service. Each
     * LoginCallback method maps one outcome onto the screen.
     */
    private void passportLogin(final LoginDTO.LoginType loginType) {
        String account = AccountNameUtils.formatAccount(edtAccount.getEditableText().toString());
        String password = edtPass.getEditableText().toString();
        String verifycode = edtVerifycode.getEditableText().toString();

        LoginDTO loginDTO = new LoginDTO();
        loginDTO.account = account;
        loginDTO.password = password;
        loginDTO.captcha = verifycode;
        loginDTO.loginType = loginType;
        ((LoginActivity) getActivity()).setOnActivityResultListener(new LoginActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == passLoginProxyRequestCode && resultCode == Activity.RESULT_OK) {
                    doUpgrade();
                }
            }
        });

        SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {
            @Override
            public void onCaptchaRequired(LoginResult loginResult) {
                LogUtils.logMessage("BaiduPlatformSDK", "pass login captcha required");

                // When a captcha is required, the captcha row is shown and focused, and checkInput
                // then disables submit until a code is typed before the image is fetched. The next
                // submit sends that code through this same method.
                setVerifyCodeVisibility(true);
                edtVerifycode.requestFocus();
                checkInput();
                loadCaptchaImage();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.logMessage("BaiduPlatformSDK", "pass login success");

                doUpgrade();
            }

            @Override
            public void onStart() {
                // The service's start and finish callbacks show and hide a login-specific loading
                // message around the request.
                loadStatusShow(ResourceHelper.getStringId(getContext(), "bdp_dialog_loading_login"));
            }

            @Override
            public void onFinish() {
                loadStatusHide();
            }

            @Override
            public void onFailure(LoginResult loginResult) {
                LogUtils.logMessage("BaiduPlatformSDK", "pass login fail");

                // Uses the bdp_error_fail_login string when the service passes no result object.
                String message = loginResult != null ?
                        loginResult.getResultMsg() :
                        getActivity().getString(ResourceHelper.getStringId(getActivity(), "bdp_error_fail_login"));
                ToastUtils.show(getContext(), message);
                LogUtils.logMessage("BaiduPlatformSDK", "pass login in upgrade failed.");
            }

            @Override
            public void onProxyActionRequired(LoginResult loginResult) {
                LogUtils.logMessage("BaiduPlatformSDK", "pass login proxy action required");

                // Opens the proxy page with the action's title and URL; its outcome returns
                // through the activity-result listener registered above.
                SapiLoginProxyActivity.show(getActivity(),
                        loginResult.action.actionTitle,
                        loginResult.action.actionUrl, passLoginProxyRequestCode);
            }

            @Override
            public void onLoginTypeConflict(LoginResult loginResult) {
                LogUtils.logMessage("BaiduPlatformSDK", "pass login login type conflict");

                // On a login-type conflict the user is asked which account type they meant, and
                // the login is retried from that dialog.
                showLoginTypeConfirmDialog();
            }
        }, loginDTO);
    }

    /**
     * The register tab: a new passport account by name and password, then the same upgrade as a login.
     */
    private void quickUserReg() {
        // Sends the formatted account and the raw password; success continues to doUpgrade, and
        // failure shows the service's message as a toast. Its onStart and onFinish leave the
        // loading status alone.
        SapiAccountManager.getInstance().getAccountService().userReg(new SapiCallback<SapiResult>() {
            @Override
            public void onSuccess(SapiResult result) {
                doUpgrade();
            }

            @Override
            public void onFailure(SapiResult result) {
                ToastUtils.show(getContext(), result.getResultMsg());
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        }, AccountNameUtils.formatAccount(edtAccount.getEditableText().toString()), edtPass.getEditableText().toString());
    }

    /**
     * This is where login, registration and the proxy activity all end. It shows the login loading
     * status, reads bduss from the SAPI session and passes it on when a listener is set.
     */
    private void doUpgrade() {
        loadStatusShow(ResourceHelper.getStringId(getContext(), "bdp_dialog_loading_login"));

        String bduss = SapiAccountManager.getInstance().getSession("bduss");

        if (listener != null) {
            listener.onLoggedIn(bduss);
        }
    }

    /**
     * GONE takes the captcha row out of the layout and makes checkInput skip the code check;
     * nothing in this class hides the row again once it is shown.
     */
    private void setVerifyCodeVisibility(boolean isShow) {
        linVerifycode.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Nothing is shown if the activity is finishing. Each button dismisses the dialog and reruns
     * passportLogin with the current field values and an explicit PHONE or USERNAME login type.
     */
    private void showLoginTypeConfirmDialog() {
        final Activity activity = getActivity();

        if (!activity.isFinishing()) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setContent(activity.getString(ResourceHelper.getStringId(activity, "bdp_account_login_type_confirm")));

            dialog.setButtonA(activity.getString(ResourceHelper.getStringId(activity, "bdp_account_login_type_confirm_phone")), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    passportLogin(LoginDTO.LoginType.PHONE);
                }
            });

            dialog.setButtonB(activity.getString(ResourceHelper.getStringId(activity, "bdp_account_login_type_confirm_username")), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    passportLogin(LoginDTO.LoginType.USERNAME);
                }
            });

            dialog.show();
        }
    }

    /**
     * Until this is called, fast-upgrade taps and finished logins reach no one.
     */
    public void setOnUserUpgradeActionListener(OnUserUpgradeActionListener listener) {
        this.listener = listener;
    }

}
