/*
 * Shows a dialog with an image of the supported banks for credit or cash cards, with separate
 * artwork for portrait and landscape. The constructor stores the card type and orientation.
 * createView inflates the layout and calls init, which sets the title, picks the image through
 * setupContent and makes the close icon dismiss. The applyWidth override takes the value returned
 * by the superclass as the new orientation and picks the image again.
 */
package com.baidu.platformsdk.pay.channel.yibao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.pay.channel.yibao.common.BankCardType;
import com.baidu.platformsdk.pay.controller.PayBaseDialog;

public class SupportBankDialog extends PayBaseDialog {

    /**
     * These two values are the cases in setupContent; any other orientation leaves the image
     * unchanged.
     */
    public static final int ORIENTATION_PORTRAIT = 0;

    public static final int ORIENTATION_LANDSCAPE = 1;

    private BankCardType cardType;

    private TextView titleText;

    private ImageView closeIcon, bankIcon;

    private int orientation;

    public SupportBankDialog(Context context, BankCardType cardType, int orientation) {
        super(context);
        this.cardType = cardType;
        this.orientation = orientation;
    }

    private void init(View rootView) {
        closeIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "bdp_paycenter_dialog_iv_close"));
        titleText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_dialog_tip_title"));
        bankIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "support_bank_iv"));

        switch (cardType) {
            case creditCard:
                titleText.setText(ResourceHelper.getStringId(context, "bdp_paycenter_credit_support_bank_list"));
                break;
            case cashCard:
                titleText.setText(ResourceHelper.getStringId(context, "bdp_paycenter_yibao_cash_card_support_bank_list"));
                break;
        }

        setupContent();

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setupContent() {
        switch (orientation) {
            case ORIENTATION_PORTRAIT:
                // Any type other than creditCard falls into the else branch and gets the cash card
                // image.
                if (BankCardType.creditCard.equals(cardType)) {
                    bankIcon.setImageResource(ResourceHelper.getDrawableId(context, "bdp_paycenter_ic_credit_card_bank_p"));
                } else {
                    bankIcon.setImageResource(ResourceHelper.getDrawableId(context, "bdp_paycenter_ic_cash_card_bank_p"));
                }
                break;
            case ORIENTATION_LANDSCAPE:
                if (BankCardType.creditCard.equals(cardType)) {
                    bankIcon.setImageResource(ResourceHelper.getDrawableId(context, "bdp_paycenter_ic_credit_card_bank_l"));
                } else {
                    bankIcon.setImageResource(ResourceHelper.getDrawableId(context, "bdp_paycenter_ic_cash_card_bank_l"));
                }
                break;
        }
    }

    @Override
    public int applyWidth() {
        // The superclass result is stored as the orientation, so only a return of 0 or 1 changes
        // the image; the same value is passed back unchanged.
        orientation = super.applyWidth();
        setupContent();
        return orientation;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_dialog_bank_card_support"), null);
        init(rootView);
        return rootView;
    }

    @Override
    protected boolean isFixedWidth() {
        return false;
    }
}
