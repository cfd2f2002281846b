/*
 * Builds and wires a form where a guest user enters a username, a password and, where shown, a
 * captcha to upgrade to a full account. The constructor inflates the layout straight away and
 * attaches every listener, and getView hands back the inflated root. Pressing register shows a
 * loading status and runs a pre-action check through AccountActions.runAction; on success it reads
 * the fields and calls doUpgrade. doUpgrade checks for empty input, calls the upgrade action, and
 * passes the result to the supplied listener or, for code 95, to the forbidden-account handler.
 * Several clicks also record analytics tags.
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
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.utils.StatEvent;

/**
 * Implements OnTouchListener so one instance can be attached as the touch listener of the three
 * edit fields and the register button.
 */
public class UpgradeByuRegisterBridetraUsernameViewController implements View.OnTouchListener {

    /**
     * Host controller that supplies the context, the activity, the loading-status display and
     * soft-input control. The constructor uses it at once, so it must be set up before this class
     * is built.
     */
    private ViewController vc;

    /**
     * Taken from vc in initView and used for inflating, resource lookups and the validation toasts
     * in doUpgrade.
     */
    private Context mContext;

    /**
     * Null until initView runs; getView uses null to decide whether to inflate again.
     */
    private View rootView;

    private TextView txtBack;
    private ImageView imgClose;

    private EditText edtAccount;
    private ImageView imgAccountDel;

    private EditText edtPass;
    private ImageView imgPassDel;

    private LinearLayout linVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeLoading;
    private ImageView imgChangeVerifycode;

    private ImageView imgPasswordShow;

    private Button btnRegister;

    private TextView txtAgreement;

    /**
     * Starts true, so the first click on imgPasswordShow takes the masking branch and switches
     * edtPass to hidden password input, whatever the layout set at first.
     */
    private boolean isPasswordShow = true;

    private boolean opStatRequired = true;

    private static final String URL_BAIDU_AGREEMENT = "http://wappass.baidu.com/passport/agreement";
    /**
     * Cached agreement address, null until the first fetch completes; after that, clicks open it
     * directly with no new fetch.
     */
    private String agreementUrl;

    private boolean isBaiduChannel;
    /**
     * Receives every upgrade result except code 95. It may be null, and then results are dropped
     * once the loading status is hidden.
     */
    private UpgradeResultListener upgradeCallback;

    /**
     * initView runs inside the constructor, so all views exist and are wired as soon as
     * construction returns.
     */
    public UpgradeByuRegisterBridetraUsernameViewController(ViewController viewController, boolean isBaiduChannel,
            UpgradeResultListener callback) {
        vc = viewController;
        this.isBaiduChannel = isBaiduChannel;
        this.upgradeCallback = callback;
        initView();
    }

    /**
     * Looks up each child by resource name through ResourceHelper. All lookups must finish before
     * initContent, which dereferences each of these views.
     */
    private void initView() {
        mContext = vc.getContext();
        // With a null parent the layout is inflated detached; whoever calls getView attaches it.
        rootView = LayoutInflater.from(mContext).inflate(ResourceHelper
                .getLayoutId(mContext, "bdp_view_controller_account_visitor_bind_dk_regname"), null);

        txtBack = (TextView) rootView.findViewById(ResourceHelper.getId(mContext, "txtBack"));
        imgClose = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgClose"));

        edtAccount = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtAccount"));
        imgAccountDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgAccountDel"));

        edtPass = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtPass"));
        imgPassDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgPassDel"));

        linVerifycode = (LinearLayout) rootView.findViewById(ResourceHelper.getId(mContext, "linVerifycode"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgVerifycodeDel"));
        imgVerifycode = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgVerifycode"));
        imgVerifycodeLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgVerifycodeLoading"));
        imgChangeVerifycode = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgChangeVerifycode"));

        imgPasswordShow = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgPasswordShow"));
        btnRegister = (Button) rootView.findViewById(ResourceHelper.getId(mContext, "btnRegister"));

        txtAgreement = (TextView) rootView.findViewById(ResourceHelper.getId(mContext, "txtAgreement"));

        initContent();

    }

    private void initContent() {

        // Close records a tag and then finishes the hosting activity through vc.
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getActivity(), TagCodes.getCode(82));

                vc.finishActivityFromController();
            }
        });

        edtAccount.setOnTouchListener(this);
        edtAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The delete icon shows only while the field has focus and holds text. For example,
            // typing "a" into the focused field shows it, and deleting that character hides it
            // again.
            @Override
            public void afterTextChanged(Editable s) {
                if (edtAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });
        // Covers the case the text watcher misses: focus moving in or out without any edit, such
        // as tabbing into a field that already holds text.
        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtAccount.getText().length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.GONE);
                }
            }
        });

        // setText("") fires afterTextChanged, which hides this icon and runs checkInput again.
        imgAccountDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtAccount.setText("");
            }
        });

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
        // Every editor action, including the keyboard's done key, only hides the soft input.
        // Returning true consumes the event, so no default action such as moving focus follows.
        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                vc.getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        // Clearing the field fires the password watcher, which hides this icon.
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

                // 切换密码可见性
                if (isPasswordShow) {
                    // Switches to masked input when the password is currently visible; the icon is
                    // updated to match the new state.
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordShow = false;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(vc.getContext(), "bdp_account_icon_pwd_hidden"));
                } else {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordShow = true;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(vc.getContext(), "bdp_account_icon_pwd_shown"));
                }
                // Password input variations can switch the field to a monospace typeface, so
                // sans-serif is reapplied after either branch to keep the text looking the same in
                // both states.
                edtPass.setTypeface(Typeface.SANS_SERIF);
            }
        });

        // Same show-on-focus-and-text rule as the account and password fields, applied to the
        // captcha input.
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

        // Records a tag, then asks for a new captcha image. loadCaptchaImage does nothing when the
        // account service holds no captcha key.
        imgChangeVerifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getCode(97));
                loadCaptchaImage();
            }
        });

        btnRegister.setOnTouchListener(this);
        // The loading status is shown before the task runs. Both onPreActionFail and execute hide
        // it, so exactly one hide follows on either path before doUpgrade may show its own.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getCode(87));
                ActionTask task = new ActionTask(vc.getContext()) {

                    @Override
                    protected void onPreActionFail(Context context, int responseCode, String responseMsg) {
                        ToastUtils.show(context, responseMsg);
                        vc.loadStatusHide();
                    }

                    @Override
                    protected void execute(Context context) {
                        vc.loadStatusHide();
                        quickUserReg();
                    }
                };
                vc.loadStatusShow(null);
                AccountActions.runAction(vc.getContext(), task);

            }
        });

        txtAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getCode(68));
                // On the first click with no cached address, it is fetched. A result code of 0
                // with non-empty data caches that data; any other outcome caches the built-in
                // fallback. In both cases the page opens and later clicks skip the fetch.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebActivity.show(vc.getContext(), null, agreementUrl);
                } else {
                    AccountActions.fetchAgreementUrl(vc.getContext(), new ICallback<String>() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, String data) {
                            if (resultCode == 0 && !TextUtils.isEmpty(data)) {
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

        // Runs once after wiring to set the button's initial state.
        checkInput();
    }

    /**
     * Records the click, then hands the normalized username and the raw password to doUpgrade. The
     * emptiness checks there therefore apply to the normalized name.
     */
    private void quickUserReg() {
        StatRecorder.getInstance(vc.getActivity()).record("guest_up_bridetra_click");

        // Normalization happens before validation, so input that normalizes to empty is reported
        // as an empty username.
        String username = AccountNameUtils.normalize(edtAccount.getEditableText().toString());
        String password = edtPass.getEditableText().toString();
        edtVerifycode.getEditableText().toString();

        doUpgrade(username, password);
    }

    private void loadCaptchaImage() {
        // A captcha is requested only when the account service already holds a non-empty captcha
        // key.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {

                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha success");
                    // Decodes the whole byte array. BitmapFactory returns null for bytes it cannot
                    // decode, and setImageBitmap(null) then clears the image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    imgVerifycode.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    // On failure only a log line is written; the earlier image, if any, stays in
                    // place.
                    LogUtils.logMessage("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // onStart shows the spinner and clears the old answer, since it would not
                    // match the new image.
                    setVerifyCodeLoading(true);
                    edtVerifycode.setText("");
                }

                @Override
                public void onFinish() {
                    // onFinish runs on both success and failure paths and restores the image slot.
                    setVerifyCodeLoading(false);
                }
            });
        }
    }

    private void checkInput() {
        btnRegister.setEnabled(true);
    }

    private void setVerifyCodeVisibility(boolean visible) {
        if (visible) {
            linVerifycode.setVisibility(View.VISIBLE);
        } else {
            linVerifycode.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of both images, so the row does not shift while
     * they swap. The loading view's background must be an AnimationDrawable, or the casts below
     * throw ClassCastException.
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
     * Returning false leaves the event unconsumed, so the touched field or button still gets its
     * own focus and click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    protected void opStat(final StatEvent op) {
        if (opStatRequired) {
            opStatRequired = false;
        }
    }

    /**
     * 账户升级
     *
     * @param inputName
     * @param password
     */
    public void doUpgrade(final String inputName, final String password) {
        // The username is checked before the password, so when both are empty only the username
        // toast appears. Either toast returns before any network call or loading status.
        String hintKey = null;
        if (TextUtils.isEmpty(inputName)) {
            hintKey = "bdp_error_empty_username";
        } else if (TextUtils.isEmpty(password)) {
            hintKey = "bdp_error_empty_password";
        }

        if (hintKey != null) {
            ToastUtils.show(this.mContext, ResourceHelper.getStringId(this.mContext, hintKey));
            return;
        }

        // Shows the loading status with the login text. The callback hides it first, whatever the
        // result code.
        vc.loadStatusShow(ResourceHelper.getStringId(vc.getContext(), "bdp_dialog_loading_login"));

        AccountActions.upgradeAccount(vc.getContext(), inputName, password,
                new ICallback<Object>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Object data) {
                        vc.loadStatusHide();

                        // Code 0 records a success stat and forwards the result to the listener.
                        if (resultCode == 0) {
                            StatRecorder.getInstance(vc.getActivity()).record("guest_up_bridetra_success");
                            if (upgradeCallback == null) {
                                return;
                            }
                            upgradeCallback.onCallback(resultCode, resultDesc, data);
                        } else if (resultCode == 95) {
                            // 账号被封禁
                            AccountForbiddenProcessor.handle(vc.getActivity(), resultDesc, new ForbiddenCallback() {
                                @Override
                                public void onCallback() {
                                }
                            });
                        } else {
                            if (upgradeCallback == null) {
                                return;
                            }
                            upgradeCallback.onCallback(resultCode, resultDesc, data);
                        }
                    }
                });
    }

    /**
     * Inflates again only when rootView is null. A new inflation replaces every view field and
     * attaches fresh listeners.
     */
    public View getView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

}
