/*
 * Drives the phone quick-registration screen: a phone field, an SMS code field, a get-code button
 * with a 60-step countdown, and a register button. No requests are made here; onClick reports taps
 * through ActionListener, and the owner answers by calling startCountdown or stopCountdown.
 * onCreateView binds the widgets and keeps the activity as mContext, onInitView attaches text,
 * focus and click listeners, and checkInput keeps register disabled until both fields hold text.
 * Unlike the verification screen there is no captcha row and no automatic first request.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 手机快速注册界面
 */
public class DownlinkSmsViewController extends ViewController implements View.OnClickListener {
    /**
     * The three outcomes of this screen; phone and code are passed exactly as typed, with no
     * format check here.
     */
    public static interface ActionListener {
        /**
         * 点击获取验证码
         */
        void actionVerifycode(String phoneNumber);

        /**
         * 点击注册
         */
        void actionReg(String phoneNumber, String verifycode);

        /**
         * 点击关闭
         */
        void actionClose();
    }

    /**
     * 倒计时
     */
    private static class ResetVerifyCodeGettingHandler extends
            CountdownHandler<DownlinkSmsViewController> {
        /**
         * Binds the countdown to this controller; the hooks below receive it as t and update its
         * get-code button.
         */
        public ResetVerifyCodeGettingHandler(DownlinkSmsViewController t) {
            super(t);
        }

        @Override
        protected void onStart(DownlinkSmsViewController t) {
            // Shows the waiting label formatted with 60 and disables the button while the
            // countdown runs.
            t.btnGetVerifycode.setText( //
                    t.getContext().getString( //
                            ResourceHelper.getStringId(t.getContext(),
                                    "bdp_account_phonereg_verifycode_getting"), //
                            60));
            t.btnGetVerifycode.setEnabled(false);
        }

        @Override
        protected void onProcess(DownlinkSmsViewController t, int count) {
            // Each tick shows 60 minus the tick count, e.g. count 42 gives 18; at count 60, or
            // when the activity is finishing, stop() is called instead.
            if (count < 60 && !t.getActivity().isFinishing()) {
                t.btnGetVerifycode.setText( //
                        t.getContext().getString(
                                ResourceHelper.getStringId(t.getContext(),
                                        "bdp_account_phonereg_verifycode_getting"), //
                                60 - count));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(DownlinkSmsViewController t) {
            // reset the button state
            t.btnGetVerifycode.setText( //
                    ResourceHelper.getStringId(t.getContext(),
                            "bdp_account_phonereg_verifycode_reget"));
            // Re-enabling here ends the lock set in onStart.
            t.btnGetVerifycode.setEnabled(true);
        }
    }

    /**
     * Activity stored in onCreateView so the phone watcher can record tags; it is null before that
     * method runs.
     */
    private Context mContext;

    private ActionListener actionListener;

    /**
     * One countdown per controller, reused by startCountdown and stopCountdown.
     */
    private ResetVerifyCodeGettingHandler handler;

    // 关闭
    private ImageView imgClose;

    // 手机号码
    private EditText edtPhone;

    // 删除手机号码
    private ImageView imgPhoneDel;

    // 验证码
    private EditText edtVerifycode;

    // 删除验证码
    private ImageView imgVerifycodeDel;

    // 获取验证码
    private Button btnGetVerifycode;

    // 注册
    private Button btnReg;

    /**
     * 构造函数
     */
    public DownlinkSmsViewController(ViewControllerManager manager, ActionListener actionListener) {
        super(manager);

        // Rejecting a null listener here lets onClick call it without checks.
        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }

        this.actionListener = actionListener;
        this.handler = new ResetVerifyCodeGettingHandler(this);
    }

    /**
     * 启动倒计时
     */
    public void startCountdown() {
        // Nothing in this class calls this; a running countdown is stopped first so start() begins
        // again from 60 instead of overlapping.
        if (this.handler.isRunning()) {
            this.handler.stop();
        }
        this.handler.start();
    }

    /**
     * 停止倒计时
     */
    public void stopCountdown() {
        // When no countdown is running this does nothing.
        if (this.handler.isRunning()) {
            this.handler.stop();
        }
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Tag
        TagRecorder.onTag(activity, TagCodes.getTag(59));

        // Assigned before any listener exists, so the watcher in onInitView can use it.
        mContext = activity;
        
        View layout = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_phonereg"), null);

        // Views are found by resource name through ResourceHelper; every widget field stays null
        // until this method runs.
        this.imgClose = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity, "imgClose"));
        this.edtPhone = (EditText) layout.findViewById(ResourceHelper.getViewId(activity, "edtPhone"));
        this.imgPhoneDel = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity,
                "imgPhoneDel"));
        this.edtVerifycode = (EditText) layout.findViewById(ResourceHelper.getViewId(activity,
                "edtVerifycode"));
        this.imgVerifycodeDel = (ImageView) layout.findViewById(ResourceHelper.getViewId(activity,
                "imgVerifycodeDel"));
        this.btnGetVerifycode = (Button) layout.findViewById(ResourceHelper.getViewId(activity,
                "btnGetVerifycode"));
        this.btnReg = (Button) layout.findViewById(ResourceHelper.getViewId(activity, "btnReg"));

        return layout;
    }

    @Override
    protected void onInitView(Activity activity, View layout) {
        // No prefill here; the phone field starts with whatever the layout holds.
        this.edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // show the delete button only while focused and not empty
                if (edtPhone.isFocused() && s.length() > 0) {
                    // Tag 77 fires only when the icon goes from INVISIBLE to VISIBLE, i.e. the
                    // first character typed into a focused empty field, not on every keystroke.
                    if (imgPhoneDel.getVisibility() == View.INVISIBLE){
                        // Tag
                        TagRecorder.onTag(mContext, TagCodes.getTag(77));
                    }
                    imgPhoneDel.setVisibility(View.VISIBLE);

                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }

                // Every edit re-evaluates whether register can be pressed.
                checkInput();
            }
        });

        this.edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes redo the same test, so the icon hides when the user leaves the
                // field.
                if (hasFocus && edtPhone.getText().length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        this.edtVerifycode.addTextChangedListener(new TextWatcher() {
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
                    // The code delete icon uses GONE, while the phone delete icon uses INVISIBLE.
                    imgVerifycodeDel.setVisibility(View.GONE);
                }

                checkInput();
            }
        });

        this.edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtVerifycode.getText().length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
            }
        });

        // All taps go to onClick, which tells the views apart by identity.
        this.imgPhoneDel.setOnClickListener(this);
        this.imgVerifycodeDel.setOnClickListener(this);
        this.btnGetVerifycode.setOnClickListener(this);
        this.btnReg.setOnClickListener(this);
        this.imgClose.setOnClickListener(this);
    }

    /**
     * Enables register only when both phone and SMS code are non-empty; one blank field keeps it
     * disabled.
     */
    private void checkInput() {
        String phoneNumber = this.edtPhone.getEditableText().toString();
        String verifyCode = this.edtVerifycode.getEditableText().toString();

        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verifyCode)) {
            this.btnReg.setEnabled(false);
        } else {
            this.btnReg.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.imgPhoneDel) {
            this.edtPhone.setText("");
        } else if (view == this.imgVerifycodeDel) {
            this.edtVerifycode.setText("");
        } else if (view == this.btnGetVerifycode) {
            //获取验证码
            TagRecorder.onTag(getContext(), TagCodes.getTag(60));
            // No emptiness check is made before this call, so an empty phone string can reach the
            // listener.
            this.actionListener.actionVerifycode(this.edtPhone.getEditableText().toString());
        } else if (view == this.btnReg) {
            // 注册
            TagRecorder.onTag(getContext(), TagCodes.getTag(61));
            // Reached only while btnReg is enabled, which after any edit means both strings are
            // non-empty.
            this.actionListener.actionReg(//
                    this.edtPhone.getEditableText().toString(), //
                    this.edtVerifycode.getEditableText().toString());
        } else if (view == this.imgClose) {
            // 点击关闭
            // Tag
            TagRecorder.onTag(getContext(), TagCodes.getTag(102));
            // Tag 102 is recorded before the listener is told to close.
            this.actionListener.actionClose();
        }
    }

    @Override
    public boolean onBackPressed() {
        // consume the back key
        return true;
    }
}
