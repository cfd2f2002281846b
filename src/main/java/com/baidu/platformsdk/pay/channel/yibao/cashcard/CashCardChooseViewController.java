/*
 * Shows the amount text and the bound cards, both taken from the host. The pay button passes the
 * selected card to host.selectCard, the other-card link calls host.selectOtherCard, and the manage
 * button opens the host's unbind dialog. The content layout is fixed in the constructor, while the
 * body layouts are looked up per orientation.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.widget.BankCardChooseLayout;
import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * The bound-card page of the cash card channel: pay with a bound card, use another card, or
 * manage (unbind) the bound ones.
 */
public class CashCardChooseViewController extends PayContentViewController {

    /**
     * Supplies the amount text and card list, and receives the three user choices.
     */
    private final PayCashCardChooseViewControllerDispatcher host;
    /**
     * Found in fillContent, filled in onContentAttached and read on each pay click.
     */
    private BankCardChooseLayout cardLayout;

    public CashCardChooseViewController(ViewControllerManager manager, PayCashCardChooseViewControllerDispatcher host) {
        super(manager, host);
        this.host = host;
        // The content layout is set once, before any fill method runs.
        setContentLayoutRes(ResourceHelper.getLayoutId(activity, "bdp_paycenter_paycontent_credit_choose"));
    }

    @Override
    protected void fillExtraContent(ViewGroup extra, LinearLayout layout) {
    }

    @Override
    protected void fillContent(ViewGroup content) {
        ((TextView) content.findViewById(ResourceHelper.getId(activity, "txt_pay_money"))).setText(host.getAmountText());
        // The amount text above is set once here and is not refreshed on reattach.
        cardLayout = (BankCardChooseLayout) content.findViewById(ResourceHelper.getId(activity, "cccl_choose"));
        ((Button) content.findViewById(ResourceHelper.getId(activity, "btn_pay"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no card selected, the pay click does nothing.
                if (cardLayout.getSelected() != null) {
                    host.selectCard(cardLayout.getSelected());
                }
            }
        });
        content.findViewById(ResourceHelper.getId(activity, "txt_other_card")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.selectOtherCard();
            }
        });
    }

    @Override
    protected void bindViews(ViewGroup body) {
        // The manage button may be absent from the body layout, so it is wired only when found.
        View manage = body.findViewById(ResourceHelper.getId(activity, "btn_content_card_manage"));
        if (manage != null) {
            manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.showRemoveBindDialog();
                }
            });
        }
    }

    @Override
    protected void onPrepareContent() {
    }

    @Override
    protected void onContentAttached() {
        // The list is set again on each attach, so cards removed in between disappear from it.
        cardLayout.setData(host.getCardList());
    }

    @Override
    protected int getLandscapeLayoutRes() {
        // Looked up on each call instead of being cached.
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }
}
