/*
 * Native form where the user types a real name and an ID number. onCreateView inflates the layout
 * and looks up views by resource name. onInitView wires the listeners, renders the tip HTML and
 * sets the first submit state. Every text change updates the clear buttons and enables submit only
 * when both fields are non-empty. A tap on submit checks the format and then hands both values to
 * OnActionListener.onSubmit. Close and back both call onClose.
 */
package com.baidu.platformsdk.account.authenticate;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthenticateViewController extends ViewController implements TextWatcher, View.OnClickListener {
    private ImageView closeButton;
    private EditText realNameEdit;
    private ImageView nameClearButton;
    private EditText idCardEdit;
    private ImageView idCardClearButton;
    private Button submitButton;
    private TextView tipsView;

    /**
     * HTML shown under the form. Null or empty hides the tips view entirely.
     */
    private String tipsHtml;

    private OnActionListener actionListener;

    public interface OnActionListener {
        /**
         * Called from both the close button and the back key, so it can be the only signal that
         * the user left the form.
         */
        void onClose();
        /**
         * Called only after checkInput has accepted both values.
         */
        void onSubmit(String name, String idCard);
    }

    public AuthenticateViewController(ViewControllerManager viewManager, String tips, OnActionListener listener) {
        super(viewManager);
        this.tipsHtml = tips;
        this.actionListener = listener;
    }

    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_authenticate"), null);

        closeButton = (ImageView) rootView.findViewById(ResourceHelper.getId(activity, "imgClose"));
        realNameEdit = (EditText) rootView.findViewById(ResourceHelper.getId(activity, "edtRealName"));
        nameClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(activity, "imgNameDel"));
        idCardEdit = (EditText) rootView.findViewById(ResourceHelper.getId(activity, "edtIdCard"));
        idCardClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(activity, "imgIdCardDel"));
        submitButton = (Button) rootView.findViewById(ResourceHelper.getId(activity, "btnSubmit"));
        tipsView = (TextView) rootView.findViewById(ResourceHelper.getId(activity, "txtTips"));

        return rootView;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        // Records an analytics tag each time the view is initialised.
        TagRecorder.onTag(activity, TagCodes.getTag(69));

        closeButton.setOnClickListener(this);
        realNameEdit.addTextChangedListener(this);
        nameClearButton.setOnClickListener(this);
        idCardEdit.addTextChangedListener(this);
        idCardClearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        if (TextUtils.isEmpty(tipsHtml)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            // Without LinkMovementMethod the clickable spans set below would not react to taps.
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());

            //parse tips message
            Spannable spans = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(tipsHtml));
            URLSpan[] urls = spans.getSpans(0, spans.length(), URLSpan.class);

            SpannableStringBuilder ssb = new SpannableStringBuilder(spans);
            ssb.clearSpans();

            for (URLSpan span : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(activity, span.getURL());
                // Each link keeps its text range but opens through MyURLSpan. Example: "<a
                // href='u'>terms</a>" becomes the plain text "terms" with a span over 0..5 that
                // opens "u" in WebActivity.
                ssb.setSpan(myURLSpan, spans.getSpanStart(span), spans.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tipsView.setText(ssb);
        }

        // Both fields start empty, so submit starts disabled.
        updateSubmitState();
    }

    /**
     * Checks emptiness only. Character and length rules wait for checkInput on submit.
     */
    private void updateSubmitState() {
        String name = realNameEdit.getEditableText().toString();
        String idCard = idCardEdit.getEditableText().toString();

        submitButton.setEnabled( (!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(idCard)) );
    }
    
    /**
     * Shows a toast and returns false at the first failing field, and the name is checked first.
     * matches() must cover the whole string, so the ^ and $ anchors inside the ID pattern add
     * nothing.
     */
    private boolean checkInput() {
        String name = realNameEdit.getEditableText().toString();
        String idCard = idCardEdit.getEditableText().toString();
        // 只能为中文 至少两个字
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]{2,}");
        Matcher matcher = pattern.matcher(name);
        if (!matcher.matches()) {
            ToastUtils.show(getContext(), ResourceHelper.getString(getContext(), "bdp_account_authenticate_wrong_name"));
            return false;
        }
        
        // 15位或18位身份证匹配
        pattern = Pattern.compile("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$");
        matcher = pattern.matcher(idCard);
        if (!matcher.matches()) {
            ToastUtils.show(getContext(), ResourceHelper.getString(getContext(), "bdp_account_authenticate_wrong_id"));
            return false;
        } 
        
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            actionListener.onClose();

            // The listener is told before the screen goes back.
            showPrevious(null);
        } else if (v == nameClearButton) {
            // setText fires afterTextChanged, which hides the clear button and disables submit
            // again.
            realNameEdit.setText("");
        } else if (v == idCardClearButton) {
            idCardEdit.setText("");
        } else if (v == submitButton) {
            //判断是否非法字符
            if (!checkInput()) {
                return;
            }
            
            TagRecorder.onTag(getContext(), TagCodes.getTag(70));

            String name = realNameEdit.getEditableText().toString();
            String idCard = idCardEdit.getEditableText().toString();
            
            actionListener.onSubmit(name, idCard);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onBackPressed() {
        actionListener.onClose();
        // Notifies the listener the same way as the close button.
        return false;
    }

    /**
     * One watcher serves both fields, so s is whichever field changed. Focus decides which clear
     * button shows, and the unfocused field's button is hidden on every change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (realNameEdit.isFocused() && s.length() > 0) {
            nameClearButton.setVisibility(View.VISIBLE);
        } else {
            nameClearButton.setVisibility(View.INVISIBLE);
        }

        if (idCardEdit.isFocused() && s.length() > 0) {
            idCardClearButton.setVisibility(View.VISIBLE);
        } else {
            idCardClearButton.setVisibility(View.INVISIBLE);
        }

        updateSubmitState();
    }

    /**
     * Replaces the default link action so that tip links open inside WebActivity with the activity
     * as context.
     */
    private static class MyURLSpan extends ClickableSpan {

        private String url;
        private Context context;

        public MyURLSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View textView) {
            // Records an analytics tag for each link tap before opening the page.
            TagRecorder.onTag(context, TagCodes.getTag(71));

            WebActivity.show(context, null, url);
        }
    }
}
