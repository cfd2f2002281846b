/*
 * Renders a full-page payment result screen from a PayResultModel, using the pay content
 * controller's layouts. The constructor registers an account layout and a tip layout by name.
 * fillExtraContent shows the account with its name coloured and hides the inherited close and back
 * buttons. fillContent looks up the views and uses the model's result state to show the success,
 * fail or submit section. Both the return button and the back key finish the activity through the
 * controller.
 */
package com.baidu.platformsdk.pay.result;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.PayOrder;

public class PayResultNotifyView extends PayContentViewController {
    private PayResultModel model;
    private TextView accountView;
    private TextView titleView;
    private LinearLayout successLayout;
    private TextView itemView;
    private TextView successDesView;
    private LinearLayout failLayout;
    private LinearLayout serialLayout;
    private TextView serialView;
    private TextView cancelTipView;
    private LinearLayout submitLayout;
    private LinearLayout failReasonLayout;
    private TextView failReasonView;
    private Button returnButton;

    /**
     * Layout ids are resolved by name through ResourceHelper and passed to the inherited setters.
     */
    public PayResultNotifyView(ViewControllerManager manager, PayResultModel model) {
        super(manager, model);
        this.model = model;
        setExtraLayoutRes(ResourceHelper.getLayout(activity, "bdp_paycenter_pay_result_notify_account"));
        setContentLayoutRes(ResourceHelper.getLayout(activity, "bdp_paycenter_pay_result_notify_tip"));
    }

    @Override
    public void bindViews(ViewGroup bodyView) {
        // Do nothing
    }

    @Override
    protected void fillExtraContent(ViewGroup bodyView, LinearLayout layout) {
        accountView = (TextView) bodyView.findViewById(ResourceHelper.getId(activity, "txt_account"));
        // The account line is filled only when an account is present. The bdp_blue span covers the
        // first occurrence of the account in the formatted string.
        if (!TextUtils.isEmpty(model.getAccount())) {
            String tip = activity.getString(ResourceHelper.getString(activity,
                    "bdp_paycenter_pay_result_notify_account"), model.getAccount());
            int index = tip.indexOf(model.getAccount());
            Spannable message = new SpannableString(tip);
            message.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ResourceHelper.getColor(activity, "bdp_blue"))),
                    index, index + model.getAccount().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            accountView.setText(message);
        } else {
            // INVISIBLE keeps the line's space in the layout, which GONE would not.
            accountView.setVisibility(View.INVISIBLE);
        }
        // These buttons are inherited fields and are hidden on this screen. The return button and
        // onBackPressed finish the activity instead.
        closeButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPrepareContent() {
        // do nothing
    }

    @Override
    protected void fillContent(ViewGroup bodyView) {
        // All lookups come before the switch, because each show method writes to these fields.
        titleView = (TextView) bodyView.findViewById(ResourceHelper.getId(activity, "txt_type"));
        successLayout = (LinearLayout) bodyView.findViewById(ResourceHelper.getId(activity, "lin_success"));
        itemView = (TextView) bodyView.findViewById(ResourceHelper.getId(activity, "txt_buy_item"));
        successDesView = (TextView) bodyView.findViewById(ResourceHelper.getId(activity, "txt_success_des"));
        failLayout = (LinearLayout) bodyView.findViewById(ResourceHelper.getId(activity, "lin_fail"));
        serialLayout = (LinearLayout) bodyView.findViewById(ResourceHelper.getId(activity, "lin_serial"));
        serialView = (TextView) bodyView.findViewById(ResourceHelper.getId(activity, "txt_serial"));
        cancelTipView = (TextView) bodyView.findViewById(ResourceHelper.getId(activity, "txt_cancel_tip"));
        submitLayout = (LinearLayout) bodyView.findViewById(ResourceHelper.getId(activity, "lin_submit"));
        failReasonLayout = (LinearLayout) bodyView.findViewById(ResourceHelper.getId(activity, "lin_fail_reason"));
        failReasonView = (TextView) bodyView.findViewById(ResourceHelper.getId(activity, "txt_fail_reason"));
        returnButton = (Button) bodyView.findViewById(ResourceHelper.getId(activity, "btn_return"));

        ResultState resultState = model.getResultState();
        PayOrder payOrder = model.getPayOrder();
        // Only success, fail and submit have a branch. For any other state the layout's default
        // visibility stays unchanged, and a null state throws NullPointerException.
        switch (resultState) {
            case success:
                showSuccess(payOrder);
                break;
            case fail:
                setUpViews();
                break;
            case submit:
                showSubmit();
                break;
        }
    }

    /**
     * With a null order nothing changes and the layout defaults remain. Otherwise the success
     * section shows the product name, and the model's message only when it is non-empty, with the
     * icon above the title.
     */
    private void showSuccess(PayOrder payOrder) {
        if (payOrder == null) {
            return;
        }
        titleView.setText(ResourceHelper.getString(activity, "bdp_paycenter_pay_result_notify_success"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                ResourceHelper.getDrawable(activity, "bdp_icon_pay_result_success"), 0, 0);
        successLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);
        itemView.setText(payOrder.getProductName());
        if (TextUtils.isEmpty(model.getMessage())) {
            successDesView.setVisibility(View.GONE);
        } else {
            successDesView.setText(model.getMessage());
        }
    }

    /**
     * Shows the fail section with the icon to the left of the title. The reason and serial rows
     * are set to GONE when their model values are empty.
     */
    private void setUpViews() {
        titleView.setText(ResourceHelper.getString(activity, "bdp_paycenter_pay_result_notify_fail"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(
                ResourceHelper.getDrawable(activity, "bdp_icon_pay_result_fail"), 0, 0, 0);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(model.getMessage())) {
            failReasonLayout.setVisibility(View.GONE);
        } else {
            failReasonView.setText(model.getMessage());
        }
        if (TextUtils.isEmpty(model.getSerialNumber())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialView.setText(model.getSerialNumber());
        }
    }

    /**
     * Reuses the success icon, placed to the left of the title, and shows only the submit section.
     */
    private void showSubmit() {
        titleView.setText(ResourceHelper.getString(activity, "bdp_paycenter_pay_result_notify_submit"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(
                ResourceHelper.getDrawable(activity, "bdp_icon_pay_result_success"), 0, 0, 0);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the fail section like setUpViews, but puts the fail icon above the title and makes the
     * cancel tip visible.
     */
    private void updateTitle() {
        titleView.setText(ResourceHelper.getString(activity, "bdp_paycenter_pay_result_notify_fail"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                ResourceHelper.getDrawable(activity, "bdp_icon_pay_result_fail"), 0, 0);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(model.getMessage())) {
            failReasonLayout.setVisibility(View.GONE);
        } else {
            failReasonView.setText(model.getMessage());
        }
        if (TextUtils.isEmpty(model.getSerialNumber())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialView.setText(model.getSerialNumber());
        }
        cancelTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the activity and returns true, marking the back key as handled.
        finishActivityFromController();
        return true;
    }

    @Override
    protected void onContentAttached() {
        // A click finishes the activity, the same as the back key.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivityFromController();
            }
        });
    }

    @Override
    protected int getLandscapeLayoutRes() {
        // Landscape and portrait body layouts are looked up by name; neither is specific to this
        // screen.
        return ResourceHelper.getLayout(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutRes() {
        return ResourceHelper.getLayout(activity, "bdp_paycenter_pay_body");
    }


}
