/*
 * Shows the bound bank cards of one card type (credit or cash) in a dialog, each with its own
 * remove-bind button, or an empty-state panel when there are no cards. createView inflates the
 * layout and calls init, which finds the views, sets titles for the card type and calls
 * setupContent to choose between the card list and the empty panel. Tapping a row's remove button
 * stores that card in selectedCard, disables only that button and swaps the close button for a
 * confirm bar. Confirming dismisses the dialog and hands the card to the CardRemoveBindListener,
 * while cancelling clears the selection. The card list is read when the view is built, and
 * updateBankCards rebuilds the rows later.
 */
package com.baidu.platformsdk.pay.channel.yibao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.pay.channel.yibao.common.BankCardType;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayBaseDialog;
import com.baidu.platformsdk.utils.DeviceInfoUtil;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class PayBankCardDisBindDialog extends PayBaseDialog {

    private TextView tipTitle;

    /**
     * bindCardParent wraps the card list section and unbindParent the empty state; only one is
     * visible at a time. ensureParent is the cancel/ensure bar, and cardParent receives the
     * inflated rows.
     */
    private LinearLayout bindCardParent, ensureParent, cardParent, unbindParent;

    private Button closeButton, cancelButton, ensureButton, unbindCloseButton;

    /**
     * Held by reference as passed to setBankCards; null or empty selects the empty-state panel in
     * setupContent.
     */
    private List<BankCard> bankCards;

    /**
     * One holder per card row, in list order; rebuilt by populateCardList and walked to enable or
     * disable the remove buttons.
     */
    private List<ViewHolder> viewHolders;

    /**
     * Set by a row's remove button and cleared by cancel; the ensure button does nothing while it
     * is null.
     */
    private BankCard selectedCard;

    private BankCardType cardType;

    private TextView dialogTitle;

    private TextView removeTipText;

    private TextView unbindCardText;

    private ImageView closeIcon;

    private CardRemoveBindListener removeBindListener;

    public PayBankCardDisBindDialog(Context context, BankCardType cardType) {
        super(context);
        this.cardType = cardType;
    }

    /**
     * Must run before any other view access: every view field used by the click handlers is
     * assigned here.
     */
    private void init(View contentView) {

        closeIcon = (ImageView) contentView.findViewById(ResourceHelper.getId(context,
                "bdp_paycenter_dialog_iv_close"));
        bindCardParent = (LinearLayout) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_layout_bind_card_parent"));
        cardParent = (LinearLayout) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_layout_card_parent"));
        closeButton = (Button) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_close"));

        ensureParent = (LinearLayout) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_layout_ensure_parent"));
        removeTipText = (TextView) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_tv_dialog_remove_tips"));
        cancelButton = (Button) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_cancel"));
        ensureButton = (Button) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_ensure"));

        unbindParent = (LinearLayout) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_layout_unbind_parent"));
        unbindCloseButton = (Button) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_close1"));

        dialogTitle = (TextView) contentView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_tv_dialog_tip_title"));

        tipTitle = (TextView) contentView
                .findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_tip_title"));
        unbindCardText = (TextView) contentView
                .findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_unbind_card"));

        // A card type matching neither case leaves the three texts as the layout defines them.
        switch (cardType) {
            case creditCard:
                dialogTitle.setText(ResourceHelper.getStringId(context,
                        "bdp_paycenter_credit_card_manage"));
                tipTitle.setText(ResourceHelper.getStringId(context,
                        "bdp_paycenter_credit_binded_card"));
                unbindCardText.setText(ResourceHelper.getStringId(context,
                        "bdp_paycenter_credit_unbind_card"));
                break;
            case cashCard:
                dialogTitle.setText(ResourceHelper.getStringId(context,
                        "bdp_paycenter_yibao_cash_card_manage"));
                tipTitle.setText(ResourceHelper.getStringId(context,
                        "bdp_paycenter_yibao_cash_card_binded_card"));
                unbindCardText.setText(ResourceHelper.getStringId(context,
                        "bdp_paycenter_yibao_cash_card_unbind_card"));
                break;
        }

        // Runs only after all views are found, because it toggles bindCardParent, unbindParent and
        // the buttons.
        setupContent();

        // The close icon is wired in both states, unlike the state-specific buttons wired by
        // showCardList and showUnbindView.
        closeIcon.setOnClickListener(this);
    }

    private void setupContent() {
        // For example, an empty list (size 0) takes the else branch and shows only the unbind
        // panel.
        if (bankCards != null && bankCards.size() != 0) {
            bindCardParent.setVisibility(View.VISIBLE);
            unbindParent.setVisibility(View.GONE);
            showCardList();
        } else {
            bindCardParent.setVisibility(View.GONE);
            unbindParent.setVisibility(View.VISIBLE);
            showUnbindView();
        }
    }

    private void showCardList() {
        // These three listeners are set only when cards exist; in the empty state only
        // unbindCloseButton is wired.
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);

        // Starting state of the list: close button shown, confirm bar hidden until a remove button
        // is tapped.
        closeButton.setVisibility(View.VISIBLE);
        ensureParent.setVisibility(View.GONE);

        populateCardList();
    }

    private void showUnbindView() {
        unbindCloseButton.setOnClickListener(this);
    }

    private void populateCardList() {
        // Starts a fresh holder list; rows already in cardParent are not removed here, so
        // updateBankCards clears cardParent first.
        viewHolders = new ArrayList<ViewHolder>();

        ViewGroup.MarginLayoutParams cardParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        // A 4dp gap is used both as each row's bottom margin and as the height of the spacer
        // views.
        int spacing = DeviceInfoUtil.dip2px(context, 4f);
        cardParams.setMargins(0, 0, 0, spacing);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < bankCards.size(); ++i) {
            BankCard bankCard = bankCards.get(i);
            View item = inflater.inflate(ResourceHelper.getLayoutId(context,
                    "bdp_paycenter_view_bank_card_manage_item"), null);
            // Each row's view id is its index in bankCards, 0 for the first card.
            item.setId(i);

            TextView bankNameText = (TextView) item.findViewById(ResourceHelper.getId(context,
                    "bdp_paycenter_tv_bank_name"));
            TextView cardNoText = (TextView) item.findViewById(ResourceHelper.getId(context,
                    "bdp_paycenter_tv_card_num"));

            Button removeBindButton = (Button) item.findViewById(ResourceHelper.getId(context,
                    "bdp_paycenter_bank_card_remove_bind"));

            bankNameText.setText(bankCard.getBankName());
            // The card number is inserted into the bdp_paycenter_bank_card_no format string.
            cardNoText.setText(String.format(ResUtil.getString(context, "bdp_paycenter_bank_card_no"), bankCard.getCardNo()));
            // Each listener captures its own card, so tapping a row selects exactly that card.
            removeBindButton.setOnClickListener(new OnRemoveBindClickListener(bankCard));

            ViewHolder vHolder = new ViewHolder();
            vHolder.itemView = item;
            vHolder.removeButton = removeBindButton;
            viewHolders.add(vHolder);

            cardParent.addView(item, cardParams);

            // spacer between two cards
            if (i != bankCards.size() - 1) {
                // Spacers go only after rows that are not last: three cards get spacers after rows
                // 0 and 1, two in total.
                TextView tv = new TextView(context);
                ViewGroup.LayoutParams tvParam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, spacing);
                cardParent.addView(tv, tvParam);
            }
        }
    }

    /**
     * Every tapped view is made unclickable for 1000 ms and re-enabled through the handler, which
     * blocks rapid repeat taps.
     */
    @Override
    public void onClick(final View view) {
        view.setClickable(false);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 1000);
        if (view == closeButton || view == unbindCloseButton || view == closeIcon) {
            dismiss();
        } else if (view == cancelButton) {
            // Cancel returns to the list state: close button back, confirm bar hidden, all remove
            // buttons re-enabled.
            closeButton.setVisibility(View.VISIBLE);
            ensureParent.setVisibility(View.GONE);
            resetSelection();
        } else if (view == ensureButton) {
            // With no listener or no selected card, ensure leaves the dialog open and does
            // nothing; otherwise it dismisses before notifying.
            if (removeBindListener != null && selectedCard != null) {
                dismiss();
                removeBindListener.onRemoveBind(selectedCard);
            }
        }
    }

    /**
     * Per-row listener that switches the dialog into the confirm state for its card.
     */
    private class OnRemoveBindClickListener implements View.OnClickListener {

        private BankCard bankCard;

        public OnRemoveBindClickListener(BankCard bc) {
            bankCard = bc;
        }

        @Override
        public void onClick(View view) {
            // Disables the tapped button and re-enables every other, so at most one card is
            // pending removal.
            enableOtherRemoveBindBtn(view);

            selectedCard = bankCard;

            closeButton.setVisibility(View.GONE);
            ensureParent.setVisibility(View.VISIBLE);

            // The confirm text formats the chosen card number into the message string for the card
            // type.
            switch (cardType) {
                case creditCard:
                    String msg = String.format(ResUtil.getString(context,"bdp_paycenter_credit_removebind_ensure"), bankCard.getCardNo());
                    removeTipText.setText(msg);
                    break;
                case cashCard:
                    String cashMsg = String.format(ResUtil.getString(context,"bdp_paycenter_yibao_cash_card_removebind_ensure"), bankCard.getCardNo());
                    removeTipText.setText(cashMsg);
                    break;
            }
        }
    }

    /**
     * Pairs a row view with its remove button so the buttons can be reached after the rows are
     * built.
     */
    private class ViewHolder {

        View itemView;

        Button removeButton;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View dialogView = inflater.inflate(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_layout_dialog_bank_card_manage"), null);

        init(dialogView);

        return dialogView;
    }

    public void setBankCards(List<BankCard> bankCards) {
        this.bankCards = bankCards;
    }

    /**
     * If the view has not been created, only the list is stored and createView shows it later.
     * Otherwise old rows and holders are cleared before setupContent builds the new ones.
     */
    public void updateBankCards(List<BankCard> bankCards) {
        setBankCards(bankCards);
        if (cardParent == null) {
            return;
        }
        cardParent.removeAllViews();
        if (viewHolders != null) {
            viewHolders.clear();
        }
        setupContent();
    }

    /**
     * Gives the tapped button the gray color and disables it, and gives every other button the
     * orange-yellow color and enables it.
     */
    private void enableOtherRemoveBindBtn(View currentRemoveBindBtn) {
        if (viewHolders == null) {
            return;
        }
        for (int i = 0; i < viewHolders.size(); i++) {
            Button btn = viewHolders.get(i).removeButton;
            if (btn == currentRemoveBindBtn) {
                btn.setTextColor(ResUtil.getColor(context, "bdp_dark_gray"));
                btn.setEnabled(false);
            } else {
                btn.setTextColor(ResUtil.getColor(context, "bdp_color_orangeyellow"));
                btn.setEnabled(true);
            }
        }
    }

    /**
     * Clears the pending card and puts every remove button back to the enabled orange-yellow
     * style.
     */
    private void resetSelection() {
        selectedCard = null;
        if (viewHolders == null) {
            return;
        }
        for (int i = 0; i < viewHolders.size(); i++) {
            Button btn = viewHolders.get(i).removeButton;
            btn.setTextColor(ResUtil.getColor(context, "bdp_color_orangeyellow"));
            btn.setEnabled(true);
        }
    }

    public void setOnBankCardRemoveBindListener(CardRemoveBindListener l) {
        removeBindListener = l;
    }

    @Override
    protected boolean isFixedWidth() {
        return false;
    }
}
