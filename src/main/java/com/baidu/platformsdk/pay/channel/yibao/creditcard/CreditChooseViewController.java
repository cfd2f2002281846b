/*
 * Drives the credit-card choice screen of the pay panel. It looks up its views, fills them from
 * the dispatcher (the amount text, the saved cards and the maximum amount) and turns each tap into
 * a dispatcher call: pay with the chosen card, use another card, show supported banks, or
 * showDisbindDialog. The dispatcher also carries the chosen card index across a rotation: the
 * layout being left writes it and the new layout reads it back. The body layout and the wiring of
 * the card-management button differ between landscape and portrait.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.widget.BankCardChooseLayout;
import com.baidu.platformsdk.resource.ResourceHelper;

public class CreditChooseViewController extends PayContentViewController {
    /**
     * The same object handed to the superclass, kept here with its concrete type so cards, amounts
     * and actions can be requested from it.
     */
    private PayCreditChooseViewControllerDispatcher dispatcher;

    private Button supportBankButton;
    private TextView payMoneyText;
    private BankCardChooseLayout cardChooseLayout;
    private Button payButton;
    private RelativeLayout otherCardLayout;
    //横屏
    private TextView landOutMoneyTip;
    private Button landCardManageButton;
    private Button contentCardManageButton;
    /**
     * Passed to showLoading when the support-bank button is tapped; it is set from outside through
     * setSelectedIndex and is 0 until then.
     */
    private int selectedIndex;

    public CreditChooseViewController(ViewControllerManager manager, PayCreditChooseViewControllerDispatcher dispatcher) {
        super(manager, dispatcher);
        this.dispatcher = dispatcher;
        setContentLayoutRes(ResourceHelper.getLayoutId(activity, "bdp_paycenter_paycontent_credit_choose"));
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onContentAttached() {
        // These listeners use fields looked up in fillContent and fillExtraContent, so those
        // lookups must have run first or these calls throw a NullPointerException.
        supportBankButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                dispatcher.showLoading(selectedIndex);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                // With no card selected the tap does nothing, so selectCard is only ever reached
                // with a non-null card.
                BankCard card = cardChooseLayout.getSelected();
                if (card == null) {
                    return;
                }
                dispatcher.selectCard(card);
            }
        });
        otherCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                dispatcher.selectOtherCard();
            }
        });
    }

    /**
     * Returns the dispatcher's maximum amount formatted as yuan text; bindViews(ViewGroup) uses it
     * as the argument of the landscape tip string.
     */
    protected String setUpViews() {
        return PayAmountUtils.formatYuanText(dispatcher.getMaxAmount());
    }

    @Override
    protected int getLandscapeLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    /**
     * Handler shared by both card-management buttons, whichever one the current orientation wires
     * up.
     */
    protected void bindViews() {
        dispatcher.showDisbindDialog();
    }

    @Override
    protected int getPortraitLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void fillExtraContent(ViewGroup contentView, LinearLayout extra) {
        // The support-bank button is the only view taken from the extra area.
        supportBankButton = (Button) contentView.findViewById(ResourceHelper.getViewId(activity, "btn_support_bank"));
    }

    @Override
    protected void fillContent(ViewGroup contentView) {

        payMoneyText = (TextView) contentView.findViewById(ResourceHelper.getViewId(activity, "txt_pay_money"));
        cardChooseLayout = (BankCardChooseLayout) contentView.findViewById(ResourceHelper.getViewId(activity, "cccl_choose"));
        payButton = (Button) contentView.findViewById(ResourceHelper.getViewId(activity, "btn_pay"));
        otherCardLayout = (RelativeLayout) contentView.findViewById(ResourceHelper.getViewId(activity, "txt_other_card"));

        // The string resource is formatted with the dispatcher's amount text as its argument.
        payMoneyText.setText(activity.getString(ResourceHelper.getStringId(activity, "bdp_paycenter_credit_pay_money"), dispatcher.getAmountText()));
        // The card list is read once here; afterwards it is only set again when a card removal
        // comes back through onPartOperation.
        cardChooseLayout.setData(dispatcher.getCards());
    }

    @Override
    protected void onPrepareContent() {

    }

    @Override
    protected void onPartOperation(int requestCode) {
        // Base handling runs first; only REMOVE_CARD_REQUEST then refreshes the list from the
        // dispatcher, and other request codes change nothing in this controller.
        super.onPartOperation(requestCode);
        // reload the card list
        if (requestCode == PayCreditChooseViewControllerDispatcher.REMOVE_CARD_REQUEST) {
            cardChooseLayout.setData(dispatcher.getCards());
        }
    }

    @Override
    protected void onPartOperationUnCurrShowViewCtrl(int requestCode) {
        super.onPartOperationUnCurrShowViewCtrl(requestCode);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Reads back the index written to the dispatcher when the previous orientation was left,
        // so the same card stays chosen after rotating.
        cardChooseLayout.setSelectItem(dispatcher.getSelectedIndex());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Stored in the dispatcher instead of a field here because it is the layout of the next
        // orientation that reads it back.
        dispatcher.setSelectedIndex(cardChooseLayout.getSelectedIndex());
    }

    @Override
    protected void bindViews(ViewGroup bodyView) {

        // In landscape the tip text is filled but hidden with GONE, and the content card-manage
        // button is INVISIBLE so it keeps its space without taking taps; only the landscape button
        // opens the dialog.
        if (isLandscape()) {

            landOutMoneyTip = (TextView) bodyView.findViewById(ResourceHelper.getViewId(activity, "txt_layout_land_out_money_tip"));
            landCardManageButton = (Button) bodyView.findViewById(ResourceHelper.getViewId(activity, "btn_layout_land_card_manage"));
            contentCardManageButton = (Button) bodyView.findViewById(ResourceHelper.getViewId(activity, "btn_content_card_manage"));

            landOutMoneyTip.setText(activity.getString(ResourceHelper.getStringId(activity, "bdp_paycenter_pay_big_tips"), setUpViews()));
            landOutMoneyTip.setVisibility(View.GONE);
            contentCardManageButton.setVisibility(View.INVISIBLE);

            landCardManageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bindViews();
                }
            });

        } else {

            // In portrait only the content card-manage button is looked up and wired; the
            // landscape-only fields are not set in this branch.
            contentCardManageButton = (Button) bodyView.findViewById(ResourceHelper.getViewId(activity, "btn_content_card_manage"));
            contentCardManageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bindViews();
                }
            });
        }

    }
}
