/*
 * Drives the form that converts a non-Baidu account into a Baidu one: the user types an account, a
 * password and a verification code, and the controller passes requests to an
 * OnConvert2BaiduActionListener. Tapping the get-code text normalizes the account and asks the
 * listener to send a code; if the listener accepts, the text is disabled until
 * handleSendCodeCallback reports the outcome. On success the callback records verifyAccount, shows
 * a sent tip and starts a countdown that controls when a new code may be requested. The complete
 * button is enabled only while the typed account equals verifyAccount and the password and code
 * fields are non-empty, and editing the account stops a running countdown.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.DisplayNameUtils;
import com.baidu.platformsdk.utils.ToastUtils;

public class NotBaiduAccountConvert2BaiduViewController extends ViewController {
    /**
     * The boolean from onGetVerifyCode decides whether the get-code text is disabled and
     * relabelled; the boolean from onConvert is not read by this class.
     */
    public interface OnConvert2BaiduActionListener {
        boolean onGetVerifyCode(String account);
        boolean onConvert(final String account, final String pwd, final String verifyCode);
    }

    private EditText edtAccount;
    private EditText edtPassword;
    private EditText edtVerifycode;

    private Button btnComplete;
    private ImageView imgClose;

    private ImageView imgAccountDel;
    private ImageView imgPasswordDel;
    private ImageView imgPasswordShow;
    private ImageView imgVerifycodeDel;

    private TextView txtGetVerifycode;
    private TextView txtSentTip;
    private TextView txtLoginMail;

    /**
     * Toggled by imgPasswordShow; false means the password field is masked.
     */
    private boolean isPasswordShow = false;

    /**
     * Account from the last successful send callback; stays null until then, so the complete
     * button cannot be enabled before a code has been sent. Also used to pick the mail login page.
     */
    private String verifyAccount;

    /**
     * Null until the first successful send; a new handler is created on each successful callback.
     */
    private ResetVerifyCodeGettingHandler codeGettingHandler;

    /**
     * When null, the get-code and complete taps do nothing beyond recording their tags.
     */
    private OnConvert2BaiduActionListener listener;

    public NotBaiduAccountConvert2BaiduViewController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Layout and view ids are looked up by name through ResourceHelper, so these names must
        // match the packaged resources.
        View content = inflater.inflate(
                ResourceHelper.getLayoutId(getContext(), "bdp_view_controller_account_not_baidu_bind"), null);

        imgClose = (ImageView)content.findViewById(ResourceHelper.getViewId(getContext(), "imgClose"));

        edtAccount = (EditText)content.findViewById(ResourceHelper.getViewId(getContext(), "edtAccount"));
        imgAccountDel = (ImageView)content.findViewById(ResourceHelper.getViewId(getContext(), "imgAccountDel"));

        edtPassword = (EditText)content.findViewById(ResourceHelper.getViewId(getContext(), "edtPassword"));
        imgPasswordDel = (ImageView)content.findViewById(ResourceHelper.getViewId(getContext(), "imgPasswordDel"));
        imgPasswordShow = (ImageView)content.findViewById(ResourceHelper.getViewId(getContext(), "imgPasswordShow"));

        edtVerifycode = (EditText)content.findViewById(ResourceHelper.getViewId(getContext(), "edtVerifycode"));
        imgVerifycodeDel = (ImageView)content.findViewById(ResourceHelper.getViewId(getContext(), "imgVerifycodeDel"));
        txtGetVerifycode = (TextView)content.findViewById(ResourceHelper.getViewId(getContext(), "txtGetVerifycode"));
        txtSentTip = (TextView)content.findViewById(ResourceHelper.getViewId(getContext(), "txtSentTip"));
        txtLoginMail = (TextView)content.findViewById(ResourceHelper.getViewId(getContext(), "txtLoginMail"));

        btnComplete = (Button)content.findViewById(ResourceHelper.getViewId(getContext(), "btnComplete"));
        // Opaque white, set in code rather than taken from the layout.
        btnComplete.setTextColor(Color.parseColor("#ffffffff"));

        return content;
    }

    @Override
    protected void onInitView(final Activity activity, View content) {
        TagRecorder.onTag(activity, TagCodes.getCode(16));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotBaiduAccountConvert2BaiduViewController.this.finishActivityFromController();
            }
        });

        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The account and code clear icons use INVISIBLE, keeping their space, while the
                // password clear icon uses GONE.
                imgAccountDel.setVisibility(edtAccount.isFocused() && s.length() > 0
                        ? View.VISIBLE : View.INVISIBLE);
                checkInput();

                // Any change to the account ends a running countdown, because a code already sent
                // belongs to the account it was sent for.
                if (codeGettingHandler != null && codeGettingHandler.isRunning())
                    codeGettingHandler.stop();
            }
        });

        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgAccountDel.setVisibility(hasFocus && edtAccount.getText().length() > 0
                        ? View.VISIBLE : View.INVISIBLE);
            }
        });

        imgAccountDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtAccount.setText("");
            }
        });

        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                imgPasswordDel.setVisibility(edtPassword.isFocused() && s.length() > 0
                        ? View.VISIBLE : View.GONE);
                checkInput();
            }
        });

        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgPasswordDel.setVisibility(
                        hasFocus && edtPassword.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Every editor action, including Enter, only hides the soft keyboard and consumes the
        // event; it never submits the form.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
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

        imgPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordShow) {
                    // masked password input
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordShow = false;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_account_icon_pwd_hidden"));
                } else {
                    // visible password input
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordShow = true;
                    imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_account_icon_pwd_shown"));
                }
                // Changing to a password input type can switch the field to a monospace typeface,
                // so sans serif is reapplied to keep the font the same in both modes.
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

            @Override
            public void afterTextChanged(Editable s) {
                imgVerifycodeDel.setVisibility(edtVerifycode.isFocused() && s.length() > 0
                        ? View.VISIBLE : View.INVISIBLE);
                checkInput();
            }
        });

        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgVerifycodeDel.setVisibility(
                        hasFocus && edtVerifycode.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtVerifycode.setText("");
            }
        });

        txtGetVerifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(activity, TagCodes.getCode(89));
                // Normalized the same way as in checkInput, so the account sent to the listener
                // and the one later compared with verifyAccount have the same form.
                String account = AccountNameUtils.normalize(edtAccount.getText().toString());
                // Only when a listener exists and returns true is the text disabled;
                // handleSendCodeCallback re-enables it on failure.
                if (listener != null && listener.onGetVerifyCode(account)) {
                    txtGetVerifycode.setEnabled(false);
                    txtGetVerifycode.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_verifycode_getting"));
                }
            }
        });

        txtLoginMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(activity, TagCodes.getCode(90));
                String loginMailUrl = AccountNameUtils.getMailLoginUrl(verifyAccount);
                // Falls back to a fixed page when no mail login URL is found for verifyAccount,
                // for example while it is still null.
                String targetUrl = TextUtils.isEmpty(loginMailUrl) ? "http://www.baidu.com/" : loginMailUrl;
                WebActivity.show(getContext(), getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_login_mail")), targetUrl);
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(activity, TagCodes.getCode(91));
                // Only the account is normalized; the password and code are passed exactly as
                // typed.
                String account = AccountNameUtils.normalize(edtAccount.getEditableText().toString());
                String pwd = edtPassword.getEditableText().toString();
                String verifyCode = edtVerifycode.getEditableText().toString();
                if (listener != null)
                    listener.onConvert(account, pwd, verifyCode);
            }
        });

        // Sets the starting state: verifyAccount is still null, so isAccountValid fails and the
        // button starts disabled.
        checkInput();

        // Called after all listeners are attached.
        super.onInitView(activity, content);
    }

    /**
     * Runs after every change to any of the three fields and after a successful send, so the
     * button state always follows the current text.
     */
    private void checkInput() {
        String account = AccountNameUtils.normalize(edtAccount.getEditableText().toString());
        String password = edtPassword.getEditableText().toString();
        String code = edtVerifycode.getEditableText().toString();

        if (     !isAccountValid(account)
                ||  TextUtils.isEmpty(password)
                ||  TextUtils.isEmpty(code)) {
            btnComplete.setEnabled(false);
        } else {
            btnComplete.setEnabled(true);
        }
    }

    /**
     * A code of 0 means the send succeeded; any other value shows the message as a toast and
     * restores the get-code text. It changes views, so it must run on the UI thread.
     */
    public void handleSendCodeCallback(int code, String message, boolean isViaSms, String account) {
        if (code == 0) {
            verifyAccount = account;
            // verifyAccount has just changed, so a form that was already filled in can become
            // submittable right away.
            checkInput();

            txtSentTip.setVisibility(View.VISIBLE);
            codeGettingHandler = new ResetVerifyCodeGettingHandler(this);
            codeGettingHandler.start();

            // For an SMS code the mail link is hidden but keeps its space; for a mail code it is
            // shown so the user can open the mailbox.
            if (isViaSms) {
                txtLoginMail.setVisibility(View.INVISIBLE);
                txtSentTip.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_sent_tip_sms"));
            } else {
                txtLoginMail.setVisibility(View.VISIBLE);
                txtSentTip.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_sent_tip_mail"));
            }
        } else {
            txtGetVerifycode.setEnabled(true);
            txtGetVerifycode.setText(ResourceHelper.getStringId(getContext(), "bdp_account_visitor_bind_verifycode_get"));
            ToastUtils.show(getContext(), message);
        }
    }

    private boolean isAccountValid(String account) {
        return  !TextUtils.isEmpty(account)
                &&  account.equals(verifyAccount)
                &&  (DisplayNameUtils.isUserName(account) || AccountNameUtils.isEmail(account));
    }

    /**
     * Static nested class that receives the controller as a parameter on each callback instead of
     * capturing it as an inner class would.
     */
    private static class ResetVerifyCodeGettingHandler extends CountdownHandler<NotBaiduAccountConvert2BaiduViewController> {
        public ResetVerifyCodeGettingHandler(NotBaiduAccountConvert2BaiduViewController parent) {
            super(parent);
        }

        @Override
        protected void onStart(NotBaiduAccountConvert2BaiduViewController parent) {
        }

        @Override
        protected void onStop(NotBaiduAccountConvert2BaiduViewController parent) {
            // Puts the get-code text back to its first label, enables it again and hides the sent
            // tip.
            parent.txtGetVerifycode.setText(ResourceHelper.getStringId(parent.getContext(), "bdp_account_visitor_bind_verifycode_get"));
            parent.txtGetVerifycode.setEnabled(true);
            parent.txtSentTip.setVisibility(View.GONE);
        }

        @Override
        protected void onProcess(NotBaiduAccountConvert2BaiduViewController parent, int total) {
            // 60-second countdown before the code can be requested again
            if (total >= 60 || parent.getActivity().isFinishing()) {
                // Ends the countdown once 60 counts are reached, or earlier if the activity is
                // finishing.
                stop();
            } else {
                // Shows the counts left; for example, a total of 15 formats the relabel string
                // with 45.
                parent.txtGetVerifycode.setText(parent.getContext().getString(
                        ResourceHelper.getStringId(parent.getContext(), "bdp_account_visitor_bind_verifycode_reget"),
                        60 - total));
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off the get-code and complete actions.
     */
    public void setOnConvert2BaiduActionListener(OnConvert2BaiduActionListener listener) {
        this.listener = listener;
    }
}
