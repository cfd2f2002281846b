/*
 * Builds a title, a message and an OK button in code. OK only dismisses the dialog.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.utils.ResUtil;

/**
 * Tells that the balance can't pay the order (title and message), closed with OK.
 */
public class PwdDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;

    public PwdDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        // OK reports to no listener; it only closes the dialog.
        Button ok = new Button(context);
        ok.setText(ResUtil.getString(context, "bdp_ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(ok);
        setContentView(layout);
    }

    /**
     * Both texts are replaced together; passing null for one clears that view.
     */
    public void setTitleAndMessage(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
    }

    /** The dialog keeps its texts over a turn of the screen. */
    public void refreshLayout() {
        // Only the message view is asked to lay out again.
        messageView.requestLayout();
    }
}
