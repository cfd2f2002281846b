/*
 * Shows a pay confirmation dialog with a total by card type, the goods price, a saving note or a
 * failed-pay note, an optional exchange tip, and ensure and cancel buttons. Each setter formats
 * and stores its text, and paints it at once only if the views already exist. createView runs from
 * onCreate on the first show, so values set earlier are kept and painted by init. The value inside
 * each text is colored over a character range: a fixed offset plus the value's length. The nested
 * Builder only forwards to these setters on one dialog instance.
 */
package com.baidu.platformsdk.pay.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

public class PayFixConfirmDialog extends PayBaseDialog {
    // 资源
    private TextView allAmountView;// 总计
    private TextView goodPriceView;// 商品价格
    private TextView baiduBeanSaveView;// 百度豆可节省

    // 礼券兑换提示
    private LinearLayout exchangeTipsLayout;
    private TextView exchangeTipsView;

    private Button ensureButton;
    private Button cancelButton;

    /**
     * Stays null until setAmountInfo2 resolves a card type name; init uses that to decide whether
     * to paint the total.
     */
    private String allAmountText = null;
    private String amountText;
    /**
     * Set only for the two card types; the default case keeps a name from any earlier call.
     */
    private String cardTypeName = null;
    private String goodPriceText;
    private String priceValue;
    private String kubiSaveText;
    private String kubiSaveValue;
    
    private String failPayText;
    private String failPayValue;
    private String exchangeTips;

    private View.OnClickListener ensureListener;
    private View.OnClickListener cancelListener;

    public PayFixConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean isFixedWidth() {
        // False, so applyWidth sizes the dialog from the screen orientation rather than the fixed
        // 278dp.
        return false;
    }

    private void init(View view) {
        allAmountView =
                (TextView) view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_dialog_all_amount"));
        goodPriceView =
                (TextView) view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_dialog_good_price"));
        baiduBeanSaveView =
                (TextView) view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_dialog_baidubean_save"));
        ensureButton = (Button) view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = (Button) view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_cancel"));
        
        exchangeTipsLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(context,
                "bdp_paycenter_layout_dialog_exchange_tips"));
        exchangeTipsView = (TextView) view.findViewById(ResourceHelper.getId(context,
                "bdp_paycenter_tv_dialog_exchange_tips"));
        
        // Hidden by default and shown only when exchange tips have been set.
        exchangeTipsLayout.setVisibility(View.GONE);

        if (allAmountText != null) {
            // The colored span starts 3 characters in, after the card name, and covers the amount:
            // a 4-character name with amount "100" colors characters 7 to 10.
            PayDialogs.setColoredText(allAmountView,
                    allAmountText,
                    ResUtil.getColor(context, "bdp_color_ff3300"),
                    3 + cardTypeName.length(), 3 + cardTypeName.length() + amountText.length());
        }
        if (goodPriceText != null) {
            // The price span starts 5 characters in, so price "12.5" colors characters 5 to 9.
            PayDialogs.setColoredText(goodPriceView, goodPriceText,
                    ResUtil.getColor(context, "bdp_color_ff3300"),
                    5, 5 + priceValue.length());
        }
        if (kubiSaveText != null) {
            PayDialogs.setColoredText(baiduBeanSaveView,
                    kubiSaveText,
                    ResUtil.getColor(context, "bdp_color_ff3300"),
                    5, 5 + kubiSaveValue.length());
        }
        // Writes to the same view as the saving text and comes after it, so when both are set the
        // failed-pay text is the one shown.
        if (failPayText != null) {
            PayDialogs.setColoredText(baiduBeanSaveView,
                    failPayText,
                    ResUtil.getColor(context, "bdp_color_ff3300"),
                    13, 13 + failPayValue.length());
        }
        if (exchangeTips != null) {
            exchangeTipsLayout.setVisibility(View.VISIBLE);
            exchangeTipsView.setText(exchangeTips);
        }

        if (ensureListener != null) {
            ensureButton.setOnClickListener(ensureListener);
        }
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    public void setAmountInfo2(PayCardType type, String amount) {
        amountText = amount;
        switch (type) {
            case GameCard:
                cardTypeName = ResUtil.getString(context, "bdp_paycenter_game_card");
                break;
            case MobileCard:
                cardTypeName = ResUtil.getString(context, "bdp_paycenter_phone_card");
                break;
            default:
                break;
        }
        if (cardTypeName != null) {
            allAmountText = String.format(
                    ResUtil.getString(context, "bdp_paycenter_tip_pay_dialog_all_amount"), cardTypeName, amountText);
            // Before the first show this view is still null, so the text is only stored for init
            // to paint.
            if (allAmountView != null) {
                PayDialogs.setColoredText(allAmountView,
                        allAmountText,
                        ResUtil.getColor(context, "bdp_color_ff3300"),
                        3 + cardTypeName.length(), 3 + cardTypeName.length() + amountText.length());
            }
        }
    }

    public void setPriceInfo2(String price) {
        priceValue = price;
        goodPriceText = String.format(
                ResUtil.getString(context, "bdp_paycenter_tip_pay_dialog_good_price"), priceValue);
        if (goodPriceView != null) {
            // The span end uses price, which is the same value just stored in priceValue.
            PayDialogs.setColoredText(goodPriceView, goodPriceText, ResUtil.getColor(context, "bdp_color_ff3300"), 5, 5 + price.length());
        }
    }

    public void setKubiSaveInfo2(String kubiYuan) {
        kubiSaveText = String.format(ResUtil.getString(context, "bdp_paycenter_tip_pay_dialog_baiduben_save"),
                kubiYuan);
        // Offset 5 again: a value "3.5" colors characters 5 to 8.
        kubiSaveValue = kubiYuan;
        if (baiduBeanSaveView != null) {
            PayDialogs.setColoredText(baiduBeanSaveView,
                    kubiSaveText, ResUtil.getColor(context, "bdp_color_ff3300"), 5, 5 + kubiSaveValue.length());
        }
    }
    
    public void setFailPayInfo(String kubiYuan) {
        // This span starts 13 characters in, so "20" colors characters 13 to 15; it replaces any
        // saving text already in that view.
        failPayText = String.format(ResUtil.getString(context, "bdp_paycenter_tip_pay_dialog_failpay_baidubean"),
                kubiYuan);
        failPayValue = kubiYuan;
        if (baiduBeanSaveView != null) {
            PayDialogs.setColoredText(baiduBeanSaveView,
                    failPayText, ResUtil.getColor(context, "bdp_color_ff3300"), 13, 13 + failPayValue.length());
        }
    }
    
    public void setExchangeTips(String exchangeTips) {
        this.exchangeTips = exchangeTips;
        // If the view already exists the tip is shown at once; otherwise init shows it when the
        // view is created.
        if (exchangeTipsLayout != null) {
            exchangeTipsLayout.setVisibility(View.VISIBLE);
            exchangeTipsView.setText(this.exchangeTips);
        }
    }

    public void setEnsureListener(View.OnClickListener listener) {
        // Stored so that init can attach it when the view is created later.
        ensureListener = listener;
        if (ensureButton != null) {
            ensureButton.setOnClickListener(ensureListener);
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    public static enum PayCardType {
        GameCard, MobileCard;
    }

    public static class Builder {
        /**
         * Created in the constructor; every setter and build() act on this one instance, so
         * calling build() twice returns the same dialog.
         */
        private PayFixConfirmDialog dialog;

        public Builder(Context context) {
            dialog = new PayFixConfirmDialog(context);
        }

        public Builder setAmountInfo(PayCardType cardInfo, String kubiCount) {
            dialog.setAmountInfo2(cardInfo, kubiCount);
            return this;
        }

        public Builder setPriceInfo(String price) {
            dialog.setPriceInfo2(price);
            return this;
        }

        public Builder setKubiSaveInfo(String kubiYuan) {
            dialog.setKubiSaveInfo2(kubiYuan);
            return this;
        }

        public Builder setEnsureListener(View.OnClickListener listener) {
            dialog.setEnsureListener(listener);
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            dialog.setCancelListener(listener);
            return this;
        }

        public PayFixConfirmDialog build() {
            return dialog;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflated with no parent; init finds and paints the views before PayBaseDialog installs
        // this tree as the content.
        View inflate = inflater.inflate(
                ResourceHelper.getLayout(context, "bdp_paycenter_layout_dialog_extend"),
                null);
        init(inflate);
        return inflate;
    }
}
