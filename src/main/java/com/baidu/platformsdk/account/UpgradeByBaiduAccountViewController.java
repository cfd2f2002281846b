/*
 * Runs the screen where a guest account is upgraded by signing in with a Baidu account. It
 * inflates the layout and wires listeners on the fields, which toggle delete icons, underline
 * colours and the account history dropdown. Tapping the login button shows a loading state and
 * runs an ActionTask through AccountActions, whose execute opens the web login page with this
 * object as its result listener. A successful login, whether reported to onCallback or to the
 * passport LoginCallback in passportLogin, leads to doUpgrade, which sends the session username
 * and bduss to AccountActions.upgradeGuestAccount and passes the outcome on to the
 * UpgradeResultListener. When a captcha is required, the verification row is shown and its image
 * is fetched through the SAPI account service, with an animated spinner in place while it loads.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiLoginProxyActivity;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.model.AccountHistoryListAdapter;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;

import java.util.Hashtable;

/**
 * Serves as the touch listener for the three input fields and the login button, and as the
 * SapiLoginResultListener that the web login page reports back to. All view fields below point
 * into the single layout inflated by the constructor.
 */
public class UpgradeByBaiduAccountViewController implements View.OnTouchListener, SapiLoginResultListener {
    /**
     * Taken from vc in initView and used for resource lookups, inflation and toasts.
     */
    private Context mContext;

    private ViewController vc;
    /**
     * May be null; doUpgrade checks it and then skips notification instead of failing.
     */
    private UpgradeResultListener upgradeCallback;

    private BDPlatformPassport passport;
    private AccountHistoryListAdapter historyListAdapter;

    private View rootView;
    private EditText edtAccount;
    private ImageView imgAccountDel;
    private EditText edtPass;
    private ImageView imgPassDel;
    private TextView txtFindPass;

    private LinearLayout linVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeLoading;
    private ImageView imgChangeVerifycode;

    private LinearLayout btnLogin;

    /**
     * Hidden focus target for the history dropdown: it takes focus when the list opens, and losing
     * focus collapses the list again.
     */
    private EditText edtFocus;
    private ImageView imgArrow;
    private LinearLayout linHistory;

    private boolean isBaiduChannel;
    /**
     * Request code handed to SapiLoginProxyActivity when the passport login asks for a proxy
     * action; the constructor fixes it at 1.
     */
    private int passLoginProxyRequestCode;

    /**
     * Underline views under the account, password and captcha fields, recoloured blue or grey as
     * their field gains or loses focus.
     */
    private View mV_line_account;
    private View mV_line_pass;
    private View mV_line_Verifycode;

    /**
     * Builds and wires the whole view at once, so getView normally returns the existing layout; vc
     * must already supply a context, because initView reads it first.
     */
    public UpgradeByBaiduAccountViewController(ViewController vc, boolean isBaiduChannel, UpgradeResultListener callback) {
        super();
        this.vc = vc;
        this.isBaiduChannel = isBaiduChannel;
        this.upgradeCallback = callback;
        this.passLoginProxyRequestCode = 1;
        this.initView();
    }

    /**
     * Resolves every layout and view id by name through ResourceHelper. A view missing from the
     * layout comes back as null here, and initContent calls methods on these views without null
     * checks.
     */
    protected void initView() {
        this.mContext = this.vc.getContext();
        this.rootView = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayoutId(this.mContext, "bdp_view_controller_account_visitor_bind_bd_account"), null);
        this.edtFocus = (EditText) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "edtFocus"));

        this.edtAccount = (EditText) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "edtAccount"));
        this.imgAccountDel = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "imgAccountDel"));
        this.imgArrow = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "imgArrow"));
        this.edtPass = (EditText) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "edtPass"));
        this.imgPassDel = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "imgPassDel"));
        this.txtFindPass = (TextView) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "txtFindPass"));

        this.linVerifycode = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "linVerifycode"));
        this.edtVerifycode = (EditText) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "edtVerifycode"));
        this.imgVerifycodeDel = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "imgVerifycodeDel"));
        this.imgVerifycode = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "imgVerifycode"));
        this.imgVerifycodeLoading = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "imgVerifycodeLoading"));
        this.imgChangeVerifycode = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "imgChangeVerifycode"));

        this.btnLogin = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "btnLogin"));
        this.linHistory = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "linHistory"));

        mV_line_account = this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "line_account"));
        mV_line_pass = this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "line_pass"));
        mV_line_Verifycode = this.rootView.findViewById(ResourceHelper.getViewId(this.mContext, "line_Verifycode"));

        // Must run after all lookups above, because every listener it installs dereferences these
        // fields.
        this.initContent();
    }

    /**
     * Installs all listeners; they only change visibility, colours and focus, except the buttons,
     * which start captcha loading, password recovery or login.
     */
    private void initContent() {
        this.edtAccount.setOnTouchListener(this);
        this.edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows only while the field is focused and non-empty; for
                // example, clearing the text through the delete button hides the icon again.
                imgAccountDel.setVisibility(edtAccount.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                checkInput();
            }
        });
        this.edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Underline turns blue while the account field is focused and grey otherwise; the
                // same pattern is repeated for the password and captcha fields.
                mV_line_account.setBackgroundResource(ResourceHelper.getColorId(mContext,hasFocus ? "bdp_color_296cfe" : "bdp_color_c1c1c1"));
                imgAccountDel.setVisibility(hasFocus && edtAccount.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        this.imgAccountDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account delete button empties the password as well, so a cleared account
                // never keeps an earlier password next to it.
                edtAccount.setText("");
                edtPass.setText("");
            }
        });

        this.edtFocus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus matters here: whenever focus moves from the hidden field to
                // anything else, the history list collapses and the arrow returns to the unfold
                // icon.
                if (!hasFocus) {
                    imgArrow.setImageResource(ResourceHelper.getDrawableId(mContext, "bdp_account_icon_unfold_selector"));
                    linHistory.setVisibility(View.GONE);
                }
            }
        });
        this.imgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dropdown; the arrow icon always matches the list's state after a
                // click.
                if (linHistory.getVisibility() == View.VISIBLE) {
                    imgArrow.setImageResource(ResourceHelper.getDrawableId(mContext, "bdp_account_icon_unfold_selector"));
                    linHistory.setVisibility(View.GONE);
                } else {
                    imgArrow.setImageResource(ResourceHelper.getDrawableId(mContext, "bdp_account_icon_fold_selector"));
                    linHistory.setVisibility(View.VISIBLE);
                    // Giving focus to the hidden field means that any later tap on another field
                    // takes focus away from it, which triggers the collapse in its focus listener.
                    edtFocus.requestFocus();
                }
            }
        });

        this.edtPass.setOnTouchListener(this);
        this.edtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                imgPassDel.setVisibility(edtPass.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                checkInput();
                // Any tag attached to the password field is dropped whenever its text changes.
                edtPass.setTag(null);
            }
        });
        this.edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mV_line_pass.setBackgroundResource(ResourceHelper.getColorId(mContext,hasFocus ? "bdp_color_296cfe" : "bdp_color_c1c1c1"));
                imgPassDel.setVisibility(hasFocus && edtPass.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Any editor action, including the keyboard's done key, only hides the soft keyboard;
        // returning true consumes the action, so no login is started from the keyboard.
        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                vc.getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        this.imgPassDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPass.setText("");
            }
        });
        txtFindPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records analytics tag code 9, then opens SapiWebActivityNew with page type 3.
                TagRecorder.onTag(vc.getActivity(), TagCodes.create(9));
                SapiWebActivityNew.show(vc.getActivity(), 3);
            }
        });

        this.edtVerifycode.setOnTouchListener(this);
        this.edtVerifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                imgVerifycodeDel.setVisibility(edtVerifycode.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                checkInput();
            }
        });
        this.edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mV_line_Verifycode.setBackgroundResource(ResourceHelper.getColorId(mContext,hasFocus ? "bdp_color_296cfe" : "bdp_color_c1c1c1"));
                imgVerifycodeDel.setVisibility(hasFocus && edtVerifycode.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        this.imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the code also hides its delete icon through the watcher above.
                edtVerifycode.setText("");
            }
        });
        this.imgChangeVerifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records tag code 92, then requests a fresh captcha image, which also clears the
                // typed code.
                TagRecorder.onTag(vc.getActivity(), TagCodes.create(92));
                loadCaptchaImage();
            }
        });

        this.btnLogin.setOnTouchListener(this);
        this.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click both to the BI recorder, under the "sdkvdetail" event, and to
                // StatRecorder before any login work begins.
                final Hashtable<String, String> table = new Hashtable<String, String>();
                table.put("actionname", "guest_up_baidu_click");
                BiRecorder.record("sdkvdetail", table);
                StatRecorder.getInstance(vc.getActivity()).record("guest_up_baidu_click");
                ActionTask action = new ActionTask(mContext) {
                    @Override
                    protected void onPreActionFail(Context context, int resultCode, String resultDesc) {
                        ToastUtils.show(context, resultDesc);
                        vc.loadStatusHide();
                    }

                    @Override
                    protected void execute(Context context) {
                        // doLogin only launches the web login page, so the loading state is hidden
                        // right after the launch; the login result arrives later through
                        // onCallback.
                        UpgradeByBaiduAccountViewController.this.doLogin();
                        vc.loadStatusHide();
                    }
                };

                // Loading is shown before the task is handed to AccountActions, so it covers both
                // the pre-check and the launch.
                vc.loadStatusShow(null);
                AccountActions.run(mContext, action);
            }
        });

        // Sets the initial button state once all listeners are in place.
        this.checkInput();
    }

    private void doLogin() {
        // Passes this controller as the result listener, so the web page's outcome arrives in
        // onCallback, which starts doUpgrade on result code 0.
        SapiWebActivityNew.show(vc.getActivity(), 4, this);
    }

    /**
     * Logs in through the SAPI passport service with the typed account, password and captcha, and
     * starts the guest upgrade on success.
     */
    private void passportLogin(LoginDTO.LoginType loginType) {
        // The account text is normalized before the empty check, so input that normalizes to empty
        // is rejected like a blank field.
        String account = AccountNameUtils.normalize(edtAccount.getEditableText().toString());
        String password = edtPass.getEditableText().toString();
        String captcha = edtVerifycode.getEditableText().toString();

        // Account is checked before password, so when both are empty only the empty-username
        // message is shown and nothing is sent.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_error_empty_username"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_error_empty_password"));
            return;
        }

        LoginDTO dto = new LoginDTO();
        dto.account = account;
        dto.password = password;
        // The captcha may be an empty string while the verification row is still hidden; it is
        // sent as typed.
        dto.captcha = captcha;
        dto.loginType = loginType;
        SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {
            @Override
            public void onCaptchaRequired(LoginResult result) {
                LogUtils.log("BaiduPlatformSDK", "pass login captcha required");
                // Reveals the captcha row, moves focus into it and fetches an image, so the user
                // can retry the login with a code.
                setVerifyCodeVisibility(true);
                edtVerifycode.requestFocus();
                checkInput();
                loadCaptchaImage();
            }
            @Override
            public void onSuccess(LoginResult result) {
                LogUtils.log("BaiduPlatformSDK", "pass login success");
                // doUpgrade shows its own loading message, so it stays independent of the onFinish
                // hide below.
                doUpgrade();
            }

            @Override
            public void onStart() {
                // onStart and onFinish bracket the request with the login loading message.
                vc.loadStatusShow(ResourceHelper.getStringId(vc.getContext(), "bdp_dialog_loading_login"));
            }
            @Override
            public void onFinish() {
                vc.loadStatusHide();
            }
            @Override
            public void onFailure(LoginResult result) {
                LogUtils.log("BaiduPlatformSDK", "pass login fail");
                // A null result falls back to the localized generic login-failure string;
                // otherwise the service's own message is shown.
                String resultMsg = result != null ? result.getResultMsg() : vc.getActivity().getString(ResourceHelper.getStringId(vc.getActivity(), "bdp_error_fail_login"));
                ToastUtils.show(vc.getContext(), resultMsg);

                TagRecorder.onTag(vc.getContext(), TagCodes.create(43));
                // Failure is recorded twice: as tag code 43 and as event 204 marked unsuccessful.
                TagRecorder.onTag(vc.getContext(), EventBuilder.of(204).setSuccess(false));
            }

            @Override
            public void onLoginTypeConflict(LoginResult result) {
                // A login-type conflict is only logged; the screen stays as it is, with no toast.
                LogUtils.log("BaiduPlatformSDK", "pass login login type conflict");

            }

            @Override
            public void onProxyActionRequired(LoginResult result) {
                LogUtils.log("BaiduPlatformSDK", "pass login proxy action required");
                // Opens the proxy page with the title and URL from result.action, so result and
                // its action must be non-null here.
                SapiLoginProxyActivity.show(vc.getActivity(), result.action.actionTitle, result.action.actionUrl, passLoginProxyRequestCode);
            }
        }, dto);
    }

    /**
     * Exchanges the current SAPI session for a guest-account upgrade and reports the outcome to
     * upgradeCallback, except for code 95.
     */
    private void doUpgrade() {
        vc.loadStatusShow(ResourceHelper.getStringId(vc.getContext(), "bdp_dialog_loading_login"));
        // Reads bduss and username from the current SAPI session, so it must be called only after
        // a successful login has created one.
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        String bduss = account.bduss;
        String username = account.username;
        AccountActions.upgradeGuestAccount(vc.getContext(), username, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                // Loading is hidden first, for every result code.
                vc.loadStatusHide();
                // Code 0 records the success event on both recorders, then falls through to notify
                // the listener if one is set.
                if (resultCode == 0) {
                    final Hashtable<String, String> table = new Hashtable<String, String>();
                    table.put("actionname", "guest_up_baidu_success");
                    BiRecorder.record("sdkvdetail", table);
                    StatRecorder.getInstance(vc.getActivity()).record("guest_up_baidu_success");
                    if (upgradeCallback == null) {
                        return;
                    }
                } else {
                    // 95: account is forbidden
                    if (resultCode == 95) {
                        // Code 95 is handed to the forbidden-account processor with an empty
                        // callback and returns early, so upgradeCallback is never told about this
                        // code.
                        AccountForbiddenProcessor.process(vc.getActivity(), resultDesc, new ForbiddenCallback() {
                            @Override
                            public void onCallback() {
                            }
                        });
                        return;
                    }
                    if (upgradeCallback == null) {
                        return;
                    }
                }
                // Reached for code 0 and for every failure other than 95; for example, code 1 with
                // its description is forwarded unchanged along with data.
                upgradeCallback.onCallback(resultCode, resultDesc, data);
            }
        });
    }

    private void checkInput() {
        // Enables the login button unconditionally, whatever the fields contain; empty account and
        // password are rejected only in passportLogin.
        this.btnLogin.setEnabled(true);
    }

    /**
     * Fetches a new captcha image only when the account service holds a non-empty captcha key;
     * otherwise nothing is requested and the current image stays.
     */
    private void loadCaptchaImage() {
        final String captchaVerifyStr = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
        if (!TextUtils.isEmpty(captchaVerifyStr)) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.log("BaiduPlatformSDK", "pass getCaptcha success");
                    // Decodes the whole byte array; if the bytes are not a decodable image,
                    // decodeByteArray returns null and setImageBitmap(null) leaves the view empty.
                    Bitmap bitmapVerifyCode = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    imgVerifycode.setImageBitmap(bitmapVerifyCode);
                }
                @Override
                public void onFailure(GetCaptchaResult result) {
                    // Failure is only logged; the spinner is still stopped in onFinish, and the
                    // field was already cleared in onStart.
                    LogUtils.log("BaiduPlatformSDK", "pass getCaptcha fail");
                }
                @Override
                public void onStart() {
                    // Clears the typed code because it belonged to the previous image, then swaps
                    // the image for the spinner.
                    edtVerifycode.setText("");
                    setVerifyCodeLoading(true);
                }
                @Override
                public void onFinish() {
                    setVerifyCodeLoading(false);
                }
            });
        }
    }
    /**
     * GONE removes the captcha row from the layout entirely, rather than leaving an empty gap.
     */
    private void setVerifyCodeVisibility(boolean visibility) {
        linVerifycode.setVisibility(visibility ? View.VISIBLE : View.GONE);
        checkInput();
    }
    /**
     * Shows either the captcha image or the spinner, never both. The spinner view's background
     * must be an AnimationDrawable, or the casts below throw ClassCastException.
     */
    private void setVerifyCodeLoading(boolean loading) {
        if (loading) {
            imgVerifycode.setVisibility(View.INVISIBLE);
            imgVerifycodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) (imgVerifycodeLoading.getBackground())).start();
        } else {
            imgVerifycode.setVisibility(View.VISIBLE);
            imgVerifycodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) (imgVerifycodeLoading.getBackground())).stop();
        }
    }

    /**
     * Sets the activity's finish result to code 0 with the localized passport-login message; it
     * does not itself close the activity.
     */
    private void finishWithSuccess() {
        Context context = vc.getViewControllerManager().getActivity();
        String msg = context.getString(ResourceHelper.getStringId(context, "bdp_passport_login"));
        vc.getViewControllerManager().setFinishActivityCallbackResult(0, msg, null);
    }

    /**
     * Inflates lazily only when rootView is null; because the constructor already calls initView,
     * this normally returns the existing layout.
     */
    public View getView() {
        if (this.rootView == null) {
            this.initView();
        }
        return this.rootView;
    }
    /**
     * Declares callbacks for closing, submitting a username and password, and reporting a captcha
     * key with an image path.
     */
    public interface ActionListener {
        public void actionClose();

        public void actionValid(String username, String password);

        public void actionVerifycode(String verifyStr, String imagePath);
    }

    /**
     * Returning false leaves the touch event unconsumed, so the fields still take focus and the
     * cursor, and the login button still receives its click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, Object data) {
        if (resultCode == 0) {
            doUpgrade();
        }
        else {
            LogUtils.log("BaiduPlatformSDK", "pass login fail");
            // A null description is replaced by the localized generic login-failure text; for
            // example, a code of -1 with no message shows that default.
            if (resultDesc == null) {
                resultDesc = vc.getActivity().getString(ResourceHelper.getStringId(vc.getActivity(), "bdp_error_fail_login"));
            }
            ToastUtils.show(vc.getContext(), resultDesc);
        }
    }

}
