/*
 * Set-password screen for phone registration. It collects a phone number and a password, keeps the
 * OK button enabled only while both fields are non-empty, and lets the user clear either field or
 * toggle password visibility. Close, skip and OK are forwarded to the ActionListener; actionSubmit
 * takes no arguments, so the entered values stay in this controller's views.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 手机号注册设置密码ViewController
 */
public class DownlinkSmsSetPassViewController extends ViewController implements View.OnClickListener {

    /**
     * View references are filled in onCreateView and used from onInitView on; they are null before
     * the view is created.
     */
    private ImageView imgClose;
    private EditText edtPhone;
    private ImageView imgPhoneDel;
    private EditText edtPassword;
    private ImageView imgPasswordDel;
    private ImageView imgPasswordShow;
    private Button btnOk;
    private TextView txtSkip;

    /* UI控制 */
    private boolean isPasswordShow = true;

    /* 动作监听 */
    private ActionListener actionListener;

    /**
     * The listener is stored before the null check, but a null listener still makes the
     * constructor throw, so no instance exists without one.
     */
    public DownlinkSmsSetPassViewController(ViewControllerManager viewMngr, ActionListener actionListener) {
        super(viewMngr);
        this.actionListener = actionListener;
        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }
    }

    @Override
    protected View onCreateView(Activity activity) {
        // The layout and every view id are looked up by resource name at runtime through
        // ResourceHelper rather than through generated constants.
        View rootView = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_phonereg_set_pass"), null);

        imgClose = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "imgClose"));
        edtPhone = (EditText) rootView.findViewById(ResourceHelper.getViewId(activity, "edtPhone"));
        imgPhoneDel = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "imgPhoneDel"));
        edtPassword = (EditText) rootView.findViewById(ResourceHelper.getViewId(activity, "edtPassword"));
        imgPasswordDel = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "imgPasswordDel"));
        imgPasswordShow = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "imgPasswordShow"));
        btnOk = (Button) rootView.findViewById(ResourceHelper.getViewId(activity, "btnOk"));
        txtSkip = (TextView) rootView.findViewById(ResourceHelper.getViewId(activity, "txtSkip"));

        return rootView;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        // 设置事件监听
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and text. It is updated both
                // here and in the focus listener because either change can flip that condition.
                imgPhoneDel.setVisibility(
                        edtPhone.isFocused() && s.length() > 0
                                ? View.VISIBLE
                                : View.INVISIBLE);

                // 校验输入
                checkInput();
            }
        });
        // Losing focus hides the clear icon even when the field still has text.
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgPhoneDel.setVisibility(
                        hasFocus && edtPhone.getText().length() > 0
                                ? View.VISIBLE
                                : View.INVISIBLE);
            }
        });

        // Mirrors the phone field: the same visibility rule for its clear icon and the same shared
        // validation.
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imgPasswordDel.setVisibility(
                        edtPassword.isFocused() && s.length() > 0
                                ? View.VISIBLE
                                : View.INVISIBLE);

                // 校验输入
                checkInput();
            }
        });
        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgPasswordDel.setVisibility(
                        hasFocus && edtPassword.getText().length() > 0
                                ? View.VISIBLE
                                : View.INVISIBLE);
            }
        });

        // 设置相应的点击事件
        imgClose.setOnClickListener(this);
        imgPhoneDel.setOnClickListener(this);
        imgPasswordDel.setOnClickListener(this);
        imgPasswordShow.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        txtSkip.setOnClickListener(this);
    }

    /**
     * Called after every edit of either field. For example, a typed phone with an empty password
     * leaves OK disabled until one password character is entered.
     */
    private void checkInput() {
        String phone = edtPhone.getEditableText().toString();
        String password = edtPassword.getEditableText().toString();

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            btnOk.setEnabled(false);
        } else {
            btnOk.setEnabled(true);
        }
    }

    /**
     * Views are matched by reference against the fields bound in onCreateView.
     */
    @Override
    public void onClick(View view) {
        if (view == imgClose) {
            actionListener.actionClose();
        } else if (view == imgPhoneDel) {
            // Setting empty text triggers the text watcher, which hides the clear icon and
            // disables OK.
            edtPhone.setText("");
        } else if (view == imgPasswordDel) {
            edtPassword.setText("");
        } else if (view == imgPasswordShow) {
            switchPasswordShowType();
        } else if (view == btnOk) {
            actionListener.actionSubmit();
        } else if (view == txtSkip) {
            // Skip is handled exactly like close: both call actionClose.
            actionListener.actionClose();
        }
    }

    /**
     * isPasswordShow starts true, so the first tap masks the password and shows the unshow icon;
     * the next tap reveals it again.
     */
    private void switchPasswordShowType() {
        if (isPasswordShow) {
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            isPasswordShow = false;
            imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_password_unshow"));
        } else {
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            isPasswordShow = true;
            imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_password_show"));
        }

        // 切换输入类型后恢复字体
        edtPassword.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * 提供给 SMS 的动作监听器
     */
    public interface ActionListener {
        /**
         * Called for both the close icon and the skip text.
         */
        public void actionClose();

        /**
         * Called when OK is tapped; OK can only be tapped while both fields are non-empty.
         */
        public void actionSubmit();

    }

}
