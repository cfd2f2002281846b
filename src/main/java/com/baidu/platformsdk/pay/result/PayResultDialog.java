/*
 * Shows a payment outcome in a dialog that cannot be cancelled. The constructor stores the result
 * state, message, optional activity text and button listener. onInflateView inflates the layout,
 * looks up the title, tip, activity and button views, and calls updateContent. updateContent uses
 * the result state to pick the title and to choose whether the tip or the activity text is shown.
 * The window width is reapplied whenever the screen orientation changes.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DeviceInfoUtil;
import com.baidu.platformsdk.widget.BaseDialog;

public class PayResultDialog extends BaseDialog {
    /**
     * Selects the branch taken in updateContent. It must not be null, because a switch on a null
     * enum throws NullPointerException.
     */
    private ResultState resultState;
    private Spannable message;
    /**
     * On success or submit, a non-empty value replaces the tip with activityView and also records
     * a tag.
     */
    private String activityText;
    /**
     * Attached to backButton. The dialog sets no other close action of its own.
     */
    private View.OnClickListener backListener;
    private TextView tipView;
    private TextView titleView;
    private Button backButton;
    private TextView activityView;

    public PayResultDialog(Context context, ResultState resultState, Spannable message, String activityText,
                           View.OnClickListener onClickListener) {
        // The style is resolved by name at runtime through ResourceHelper, not through a compiled
        // resource id.
        super(context, ResourceHelper.getStyle(context, "bdp_pay_result_dialog_style"));
        this.resultState = resultState;
        this.message = message;
        this.activityText = activityText;
        backListener = onClickListener;
        // Blocks cancel by touching outside and by the back key. Together with the empty
        // onBackPressed, only the button listener acts on user input.
        setCancelable(false);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceHelper.getLayout(context, "bdp_dialog_pay_result_notify"), null);
        titleView = (TextView) view.findViewById(ResourceHelper.getId(context, "txt_type"));
        tipView = (TextView) view.findViewById(ResourceHelper.getId(context, "txt_tip"));
        activityView = (TextView) view.findViewById(ResourceHelper.getId(context, "txt_activity"));
        backButton = (Button) view.findViewById(ResourceHelper.getId(context, "btn_back"));
        // Runs after the four lookups, because updateContent writes to the view fields they
        // assign.
        updateContent();
        backButton.setOnClickListener(backListener);
        return view;
    }

    @Override
    public void onScreenOrientationChanged() {
        Window window = getWindow();
        // Fixes the width at 278 dp converted to pixels and lets the height wrap content (-2 is
        // ViewGroup.LayoutParams.WRAP_CONTENT).
        window.setLayout(DeviceInfoUtil.dip2px(context, 278.0F), -2);
    }

    /**
     * Every branch uses the same dark title colour; they differ in the title string and in which
     * text view is visible. Example: success with an empty activityText shows message in tipView;
     * success with activityText "x" hides tipView, shows "x" and records the tag built from 42.
     */
    private void updateContent() {
        switch (resultState) {
            case success:
                titleView.setTextColor(Color.parseColor("#ff333333"));
                titleView.setText(ResourceHelper.getString(context, "bdp_paycenter_pay_result_notify_success"));
                if (TextUtils.isEmpty(activityText)) {
                    tipView.setVisibility(View.VISIBLE);
                    activityView.setVisibility(View.GONE);
                    tipView.setText(message);
                } else {
                    TagRecorder.onTag(getContext(), TagCodes.build(42));
                    tipView.setVisibility(View.GONE);
                    activityView.setVisibility(View.VISIBLE);
                    activityView.setText(activityText);
                }
                break;
            // These three states set only the title and the message, so tip and activity
            // visibility stay as the layout defines them.
            case fail:
            case cancel:
            case notSupport:
                titleView.setTextColor(Color.parseColor("#ff333333"));
                titleView.setText(ResourceHelper.getString(context, "bdp_paycenter_pay_result_notify_fail"));
                tipView.setText(message);
                break;
            // Submit never shows the message passed in. The tip comes from a resource string, or
            // the activity text replaces it and a different title is used.
            case submit:
                titleView.setTextColor(Color.parseColor("#ff333333"));
                if (TextUtils.isEmpty(activityText)) {
                    titleView.setText(ResourceHelper.getString(context, "bdp_paycenter_pay_result_notify_submit"));
                    tipView.setVisibility(View.VISIBLE);
                    activityView.setVisibility(View.GONE);
                    tipView.setText(ResourceHelper.getString(context, "bdp_paycenter_pay_result_notify_submit_tip"));
                } else {
                    TagRecorder.onTag(getContext(), TagCodes.build(42));
                    titleView.setText(ResourceHelper.getString(context, "bdp_paycenter_pay_result_notify_submit_activity"));
                    tipView.setVisibility(View.GONE);
                    activityView.setVisibility(View.VISIBLE);
                    activityView.setText(activityText);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog can only be closed with its back button.
        return;
    }
}
