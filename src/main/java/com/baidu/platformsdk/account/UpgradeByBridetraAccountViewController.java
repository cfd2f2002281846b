/*
 * Builds and wires a form where a user types an account name and password, then submits them
 * through AccountActions.upgradeAccount and reports the result. The constructor inflates the
 * layout right away, and initContent attaches anonymous listeners that toggle delete icons,
 * underline colours and a history dropdown, and open a password-recovery page. The login button
 * passes both fields to doUpgrade, which rejects empty input, shows a loading status on vc, and
 * routes the result code. Code 95 goes to AccountForbiddenProcessor; every other code reaches
 * upgradeCallback, but only when one was supplied.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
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
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlBuilder;

/**
 * The OnClickListener and OnTouchListener methods on the class have empty bodies; all real click
 * handling lives in the anonymous listeners set up in initContent.
 */
public class UpgradeByBridetraAccountViewController implements View.OnClickListener, View.OnTouchListener {

    /**
     * Supplies the context, activity and loading indicator; it must be non-null before
     * construction, since initView calls vc.getContext() at once.
     */
    private ViewController vc;
    private Context mContext;

    /**
     * Inflated with a null parent, so layout params from a parent are not applied to the root.
     */
    private View v;
    /**
     * Gets focus when the history list opens, so its later loss of focus is the signal to collapse
     * the list.
     */
    private EditText edtFocus;
    private EditText edtAccount;
    private ImageView imgAccountDel;
    private ImageView imgArrow;
    private EditText edtPass;
    private ImageView imgPassDel;
    private TextView txtFindPass;
    private Button btnLogin;
    private ImageView imgLogo;
    private LinearLayout linHistory;
    private boolean isBaiduChannel;
    private View mV_line_account;
    /**
     * May be null; doUpgrade checks it before forwarding any result.
     */
    private UpgradeResultListener upgradeCallback;
    private View mV_line_pass;

    public UpgradeByBridetraAccountViewController(ViewController vc, boolean isBaiduChannel, UpgradeResultListener upgradeCallback) {
        this.vc = vc;
        this.isBaiduChannel = isBaiduChannel;
        this.upgradeCallback = upgradeCallback;
        initView();
    }

    /**
     * Resolves each view id by resource name through ResourceHelper; it runs from the constructor
     * and again from getView if the root is null.
     */
    protected void initView() {
        mContext = vc.getContext();
        v = LayoutInflater.from(mContext).inflate(
                ResourceHelper.getLayout(mContext, "bdp_view_controller_account_visitor_bind_dk_account"), null);

        edtFocus = (EditText) v.findViewById(ResourceHelper.getId(mContext, "edtFocus"));

        edtAccount = (EditText) v.findViewById(ResourceHelper.getId(mContext, "edtAccount"));
        imgAccountDel = (ImageView) v.findViewById(ResourceHelper.getId(mContext, "imgAccountDel"));
        imgArrow = (ImageView) v.findViewById(ResourceHelper.getId(mContext, "imgArrow"));
        edtPass = (EditText) v.findViewById(ResourceHelper.getId(mContext, "edtPass"));
        imgPassDel = (ImageView) v.findViewById(ResourceHelper.getId(mContext, "imgPassDel"));
        txtFindPass = (TextView) v.findViewById(ResourceHelper.getId(mContext, "txtFindPass"));
        btnLogin = (Button) v.findViewById(ResourceHelper.getId(mContext, "btnLogin"));
        imgLogo = (ImageView) v.findViewById(ResourceHelper.getId(mContext, "imgLogo"));
        linHistory = (LinearLayout) v.findViewById(ResourceHelper.getId(mContext, "linHistory"));
        mV_line_account = v.findViewById(ResourceHelper.getId(mContext, "line_account"));
        mV_line_pass = v.findViewById(ResourceHelper.getId(mContext, "line_pass"));
        // Must come after the lookups above, because it attaches listeners to the views they
        // found.
        initContent();
    }

    private void initContent() {
        edtAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty: typing "a"
                // shows it, and deleting that character hides it. INVISIBLE keeps its layout
                // space.
                imgAccountDel.setVisibility(edtAccount.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                checkInput();
            }
        });
        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                mV_line_account.setBackgroundResource(hasFocus ? ResourceHelper.getColor(mContext, "bdp_color_296cfe") : ResourceHelper.getColor(mContext, "bdp_color_dfdfdf"));

                // Re-evaluated here because the text watcher fires only on edits, not on focus
                // moves.
                imgAccountDel.setVisibility(hasFocus && edtAccount.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        imgAccountDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password, so a leftover password is never
                // paired with a new account.
                edtAccount.setText("");
                edtPass.setText("");
            }
        });

        edtFocus.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Collapses the history list and resets the arrow icon whenever focus moves away.
                if (!hasFocus) {
                    imgArrow.setImageResource(ResourceHelper.getDrawable(mContext, "bdp_account_icon_unfold_selector"));
                    linHistory.setVisibility(View.GONE);
                }
            }
        });
        imgArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (linHistory.getVisibility() == View.VISIBLE) {
                    imgArrow.setImageResource(ResourceHelper.getDrawable(mContext, "bdp_account_icon_unfold_selector"));
                    linHistory.setVisibility(View.GONE);
                } else {
                    imgArrow.setImageResource(ResourceHelper.getDrawable(mContext, "bdp_account_icon_fold_selector"));
                    linHistory.setVisibility(View.VISIBLE);
                    // Focusing edtFocus is what lets the focus listener above close the list
                    // later.
                    edtFocus.requestFocus();
                }
            }
        });
        edtPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                imgPassDel.setVisibility(edtPass.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                checkInput();
                // Resets the password field's tag to null on every edit.
                edtPass.setTag(null);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }
        });
        edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                mV_line_pass.setBackgroundResource(hasFocus ? ResourceHelper.getColor(mContext, "bdp_color_296cfe") : ResourceHelper.getColor(mContext, "bdp_color_dfdfdf"));

                imgPassDel.setVisibility(hasFocus && edtPass.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        imgPassDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtPass.setText("");
            }
        });

        txtFindPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null message is passed; the status is hidden as the first step of the
                // callback, whatever the outcome.
                vc.loadStatusShow(null);
                AccountActions.requestUrl(mContext, 1, new ICallback<String>() {
                    @Override
                    public void onCallback(int resultCode, String msg, String url) {
                        vc.loadStatusHide();
                        // A non-empty URL opens a web page titled with the find-password string;
                        // otherwise the server message is shown, or a fixed fallback error if that
                        // is empty too.
                        if (!TextUtils.isEmpty(url)) {
                            String title = vc.getActivity().getString(ResourceHelper.getString(mContext, "bdp_account_login_find_pass"));
                            WebActivity.show(vc.getActivity(), title, UrlBuilder.build(mContext, url));
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.show(mContext, msg);
                            } else {
                                ToastUtils.show(mContext, ResourceHelper.getString(mContext, "bdp_error_fail_get_address"));
                            }
                        }
                    }
                });


            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text is read untrimmed, so a single space counts as non-empty and passes the
                // checks in doUpgrade.
                String account = edtAccount.getEditableText().toString();
                String password = edtPass.getEditableText().toString();
                doUpgrade(account,password);
            }
        });

        imgLogo.setVisibility(View.GONE);

        // checkInput always enables the button, so empty fields are caught in doUpgrade rather
        // than by disabling the button.
        checkInput();
    }

    private void checkInput() {
        btnLogin.setEnabled(true);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns false, so any touch event passed here is never consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void doUpgrade(final String name, final String pass) {
        // Recorded before validation, so every tap is counted, including ones rejected for empty
        // input.
        StatRecorder.getInstance(vc.getActivity()).onEvent("guest_up_bridetra_click");

        // The name is checked first; if both fields are empty, only the username error appears.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(mContext, ResourceHelper.getString(mContext, "bdp_error_empty_username"));
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtils.show(mContext, ResourceHelper.getString(mContext, "bdp_error_empty_password"));
            return;
        }
        // The loading status appears only once both fields pass validation.
        vc.loadStatusShow(ResourceHelper.getString(vc.getContext(), "bdp_dialog_loading_login"));
        AccountActions.upgradeAccount(vc.getContext(), name, pass, new ICallback<Object>() {
            @Override
            public void onCallback(int code, String msg, Object data) {

                vc.loadStatusHide();
                // On success the stat is recorded and control falls through to the forwarding call
                // at the end.
                if (code == 0) {
                    StatRecorder.getInstance(vc.getActivity()).onEvent("guest_up_bridetra_success");

                    if (upgradeCallback == null) {
                        return;
                    }
                } else if (code == 95) {
                    // account is forbidden
                    AccountForbiddenProcessor.process(vc.getActivity(), msg, new ForbiddenCallback() {
                        @Override
                        public void onCallback() {

                        }
                    });
                    // Returns without notifying upgradeCallback, so a forbidden account is handled
                    // only by AccountForbiddenProcessor.
                    return;
                } else {

                    // Any other failure code is forwarded with its message, provided a listener
                    // exists.
                    if (upgradeCallback == null) {
                        return;
                    }
                }
                // Reached only for code 0 or a code other than 95, and only with a non-null
                // listener.
                upgradeCallback.onCallback(code, msg, data);
            }
        });
    }

    /**
     * Sets the view controller manager's finish result to code 0, with the passport-login string
     * as its message and null data.
     */
    private void finishWithSuccess() {
        final Context activity = vc.getViewControllerManager().getActivity();
        vc.getViewControllerManager().setFinishActivityCallbackResult(0, activity.getString(ResourceHelper.getString(activity,"bdp_passport_login")), null);
    }

    public View getView() {

        // The constructor already inflates the view, so this runs only if v is null; that inflates
        // a fresh view tree and attaches new listeners to it.
        if ((v == null)) {
            initView();
        }
        return v;
    }

    public static interface ActionListener {

        void actionValid(String name, String pass);

        void actionVerifycode(String b64, String v);

        void actionClose();
    }
}
