/*
 * Builds the cashier page and keeps it in step with the dispatcher passed in, which supplies every
 * value shown and every state the page reacts to. The header comes from a FixPayViewController and
 * shows the account, balance, goods and amount. The body holds activity notices, the balance-pay
 * view and the channel list. fillContent and fillExtraContent only locate views and add child
 * views. onContentAttached then fills them, so it needs both to have run first. The voucher and
 * other-pay-mode pages replace the content container's first child through showPage, and the saved
 * cashier view is put back by gotoCashierView or by a back press. inflateContent shows a merge-pay
 * line only for pay-view states 2, 4 and 7.
 */
package com.baidu.platformsdk.pay.cashier;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountFixPayView;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountPayView;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountPayViewDispatcher;
import com.baidu.platformsdk.pay.cashier.accountamount.FixPayViewController;
import com.baidu.platformsdk.pay.cashier.accountamount.OtherPaymodViewController;
import com.baidu.platformsdk.pay.cashier.accountamount.VoucherViewController;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.cashier.paychannel.CashierChannelView;
import com.baidu.platformsdk.pay.cashier.paychannel.CashierChannelViewController;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.utils.ResUtil;

public class PaymodeBodyViewController extends PayContentViewController {

    private TextView accountNameView;
    private TextView kubiBalanceView;
    private TextView goodsNameView;
    private TextView payMoneyView;

    private LinearLayout contentActivityLayout;
    private LinearLayout balancePayLayout;
    private LinearLayout channelPayLayout;
    private ActivityNoticesView noticesView;
    private AccountAmountPayView accountAmountPayView;
    private CashierChannelView channelView;

    private ViewGroup contentView;
    private View mergePayView;
    private TextView addAmountView;

    private PaymodeViewControllerDispatcher paymodeDispatcher;
    /**
     * Starts at 2 and is overwritten by setPayType; the dispatcher passes 1. It is read only once,
     * when initChannelPayView binds the channel view, so it must be set before fillContent runs.
     */
    private int channelPayType = 2;
    private boolean showHeader;
    /**
     * Zero means no header layout was chosen; setDefaultHeaderLayoutId applies its id only in that
     * case.
     */
    private int headerLayoutId;
    /**
     * Null until onCreateExtraView builds the header. onContentAttached and gotoCashierView both
     * dereference it.
     */
    private FixPayViewController fixPayView;
    /** The cashier's own view, put back when a voucher or pay-mode page ends. */
    private View cashierView;

    public PaymodeBodyViewController(ViewControllerManager viewControllerManager,
                                     PaymodeViewControllerDispatcher paymodeDispatcher) {
        super(viewControllerManager, paymodeDispatcher);
        this.paymodeDispatcher = paymodeDispatcher;
        setContentLayoutRes(ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_home_content"));
    }

    /**
     * The pages the cashier switches to: the voucher list, another pay mode, back to the cashier
     * with a voucher or channel chosen.
     */
    public interface OnChangeViewListener {
        void gotoVoucherView();

        void gotoOtherPaymodView(PayChannel channel);

        void gotoCashierView(Voucher voucher, PayChannel channel);
    }

    /** The header shows the account, balance, goods and amount; without it none of these. */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * The id is recorded even while the header is off, but it is applied only when showHeader is
     * already true, so setShowHeader must be called first. With showHeader false the id is kept
     * and setExtraLayoutRes is not called.
     */
    public void setHeaderLayoutId(int layoutId) {
        headerLayoutId = layoutId;
        if (showHeader) {
            setExtraLayoutRes(layoutId);
        }
    }

    /** The header used when none was set. */
    public void setDefaultHeaderLayoutId(int layoutId) {
        // Once setHeaderLayoutId has stored a non-zero id, this call does nothing. When the
        // dispatcher passes the same id to both methods, only the first one takes effect.
        if (showHeader && headerLayoutId == 0) {
            setExtraLayoutRes(layoutId);
        }
    }

    public void setPayType(int payType) {
        setChannelPayType(payType);
    }

    /** The header is the fix-pay view's layout: its voucher and channel rows and its Pay button. */
    @Override
    protected ViewGroup onCreateExtraView(int layoutRes) {
        // The change listener is handed to the fix-pay view so that it can switch this controller
        // to the voucher and pay-mode pages.
        fixPayView = new FixPayViewController(activity, this, paymodeDispatcher, changeViewListener);
        return (ViewGroup) fixPayView.getView();
    }

    /** The voucher and other-pay-mode pages take the cashier's place until a choice brings it back. */
    private final OnChangeViewListener changeViewListener = new OnChangeViewListener() {
        @Override
        public void gotoVoucherView() {
            // This listener is passed to VoucherViewController as well, so a choice made there
            // comes back through gotoCashierView.
            showPage(new VoucherViewController(PaymodeBodyViewController.this, payViewDispatcher(), this).getContentView());
        }

        @Override
        public void gotoOtherPaymodView(PayChannel channel) {
            // A vertical page stacks the other-pay-mode view above a fresh channel list, which
            // starts with the given channel selected.
            LinearLayout page = new LinearLayout(activity);
            page.setOrientation(LinearLayout.VERTICAL);
            page.addView(new OtherPaymodViewController(PaymodeBodyViewController.this, payViewDispatcher()).getView2());
            CashierChannelViewController channels = new CashierChannelViewController(PaymodeBodyViewController.this,
                    paymodeDispatcher.getPayChannelController(), this);
            channels.setSelectedChannel(channel);
            page.addView(channels.getRootView());
            showPage(page);
        }

        /**
         * A channel chosen keeps the voucher; a voucher chosen (null: none) keeps the channel, but
         * one that turns the channels back on selects the first channel again. The rest line
         * follows the choice.
         */
        @Override
        public void gotoCashierView(Voucher voucher, PayChannel channel) {
            // cashierView was saved by the showPage call that opened the current page. Putting it
            // back re-attaches the original view with its state intact.
            showPage(cashierView);
            if (channel != null) {
                fixPayView.setmCurrentGroup(channel);
                fixPayView.updatePayButtonText();
            } else {
                fixPayView.setmCurrentVoucher(voucher);
            }
            // The choice can change the pay-view state, so the merge-pay line is recomputed.
            inflateContent();
        }
    };

    private void showPage(View page) {
        // The container is looked up by name on every call, so this works whichever page is
        // currently shown.
        ViewGroup content = (ViewGroup) findViewByResName(rootView, "bdp_paycenter_layout_content");
        // Only the first call saves the child. Later calls replace whatever page is shown, but
        // cashierView stays the original cashier view. For example: cashier, then voucher page,
        // then back leaves cashierView unchanged.
        if (cashierView == null) {
            cashierView = content.getChildAt(0);
        }
        // Removing the children detaches cashierView, so its getParent() becomes null.
        // onBackPressed relies on this to tell that another page is showing.
        content.removeAllViews();
        content.addView(page, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private AccountAmountPayViewDispatcher payViewDispatcher() {
        return paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher();
    }

    @Override
    protected void fillExtraContent(ViewGroup header, LinearLayout contentContainer) {
        // These four header views are filled later by setUpViews and bindViews.
        accountNameView = (TextView) header.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_current_account"));
        kubiBalanceView = (TextView) header.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_kubi_balance"));
        goodsNameView = (TextView) header.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_goods_namenumber"));
        payMoneyView = (TextView) header.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_pay_money"));

                // The header layout may lack the merge-pay row. inflateContent and clearContent
                // return early while mergePayView or addAmountView is null.
                mergePayView = header.findViewById(ResourceHelper.getId(getContext(), "bdp_merge_pay_layout"));
        addAmountView = (TextView) header.findViewById(ResourceHelper.getId(getContext(), "bdp_add_amount"));

                // Sets the merge-pay line's visibility as soon as its views are known.
                inflateContent();
    }

    @Override
    protected void fillContent(ViewGroup rootView) {
        // A non-null contentView marks that the body has been built. onPartOperation ignores
        // operations until then, because the notice, balance and channel views do not exist before
        // this method runs.
        contentView = rootView;

        // Each init method finds its own container by name and adds one child view to it.
        initActivityNotices(rootView);
        initBalancePayView(rootView);
        initChannelPayView(rootView);
    }

    private void initBalancePayView(ViewGroup rootView) {
        balancePayLayout = (LinearLayout) findViewByResName(rootView, "bdp_paycenter_layout_balance_pay");

        accountAmountPayView = new AccountAmountPayView(activity,
                paymodeDispatcher.getAccountAmountDispatcher());
        balancePayLayout.addView(accountAmountPayView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initChannelPayView(ViewGroup rootView) {
        channelPayLayout = (LinearLayout) findViewByResName(rootView, "bdp_paycenter_layout_channel_pay");

        channelView = new CashierChannelView(activity);
        // Binds the channel controller with the pay type as it stands now; later calls to
        // setChannelPayType do not rebind.
        channelView.bindData(paymodeDispatcher.getPayChannelController(), channelPayType);

        channelPayLayout.addView(channelView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initActivityNotices(ViewGroup rootView) {
        contentActivityLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_layout_content_activity_area"));
        noticesView = new ActivityNoticesView(activity, paymodeDispatcher.getActivityController());
        contentActivityLayout.addView(noticesView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onPartOperation(int operation) {
        super.onPartOperation(operation);

        if (contentView == null) {
            return;
        }

        // SUSPEND and REFRESH take the same steps: the notices recheck their visibility and the
        // balance view gets the operation code. CHANNEL_CHANGED only moves the channel selection.
        // Any other code reaches only the superclass.
        if (operation == PaymodeViewControllerDispatcher.PART_OP_SUSPEND) {
            noticesView.refreshVisibility();
            accountAmountPayView.applyFixPayMode(operation);

        } else if (operation == PaymodeViewControllerDispatcher.PART_OP_REFRESH) {
            noticesView.refreshVisibility();
            accountAmountPayView.applyFixPayMode(operation);

        } else if (operation == PaymodeViewControllerDispatcher.PART_OP_CHANNEL_CHANGED) {
            channelView.updateItemSelection(paymodeDispatcher.getPayChannelController().getSelectedChannel());
        }
    }

    @Override
    protected void onPartOperationUnCurrShowViewCtrl(int operation) {
        super.onPartOperationUnCurrShowViewCtrl(operation);
        // A controller that is not currently shown still runs the same updates, so its views are
        // current when it is shown again.
        onPartOperation(operation);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        // activityConfig is a static field of ActivityNoticesView. It is shared beyond this
        // instance and is cleared when this controller is destroyed.
        if(ActivityNoticesView.activityConfig !=null) {
            ActivityNoticesView.activityConfig = null;
        }
    }

      @Override
     protected void onResume(boolean firstResume, Bundle extra) {
           super.onResume(firstResume, extra);
       }

    private View findViewByResName(View parent, String resName) {
        // The name is resolved to an id against the activity on every call.
        return parent.findViewById(ResourceHelper.getId(activity, resName));
    }

    @Override
    protected void onPrepareContent() {
    }

    @Override
    protected void onContentAttached() {
        // setUpViews needs the user and balance set on the dispatcher. updateTitle builds the
        // balance-pay view, which sets the pay state that the Pay button text then reads.
        setUpViews();
        bindViews();
        updateTitle();
        // The header's Pay button follows the pay state the balance view has just set.
        fixPayView.updatePayButtonText();
    }

    private void setUpViews() {
        accountNameView.setText(paymodeDispatcher.getUserName());
        String bVal = paymodeDispatcher.getAccountBalanceText();
        String bSymbol = ResUtil.getString(activity, "bdp_paycenter_baidu_bean");
        // The formatted balance and the unit string are joined with no separator.
        kubiBalanceView.setText(bVal + bSymbol);
    }

    private void bindViews() {
        // With no valid rate, the goods and amount views keep whatever text the layout gave them.
        if (paymodeDispatcher.isBaiduBeanRateValid()) {
            goodsNameView.setText(paymodeDispatcher.getPayInfoTitle());

            String rechargeMoney = String.format(ResUtil.getString(activity, "bdp_paycenter_order_list_recharge_money"),
                    paymodeDispatcher.getPayAmountText());

            payMoneyView.setText(rechargeMoney);
        }

    }

    private void updateTitle() {
        // With no pay in progress the whole balance section is hidden. Otherwise it is shown and
        // built in fix mode when the rate is valid, or in non-fix mode when the balance has an
        // amount. When neither holds, the section is shown but nothing is built into it here.
        if (!paymodeDispatcher.getAccountAmountDispatcher().isPayInProgress()) {

            balancePayLayout.setVisibility(View.GONE);

        } else {
            balancePayLayout.setVisibility(View.VISIBLE);

            if (paymodeDispatcher.isBaiduBeanRateValid()) {

                accountAmountPayView.buildFixAccountAmountPayView(new AccountAmountFixPayView.OnPayTypeChangeListener() {
                    @Override
                    public void onPayTypeChange(int checkedType) {

                        // Every listed type marks the pay type as checked. Types 1, 3, 5, 6 and 8
                        // hide the channel list, and 2, 4 and 7 show it. Any other value, for
                        // example 0, marks the pay type unchecked and shows the list.
                        switch (checkedType) {
                            case 1:
                                paymodeDispatcher.setPayTypeChecked(true);
                                channelPayLayout.setVisibility(View.GONE);
                                break;
                            case 2:
                                paymodeDispatcher.setPayTypeChecked(true);
                                channelPayLayout.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                paymodeDispatcher.setPayTypeChecked(true);
                                channelPayLayout.setVisibility(View.GONE);
                                break;
                            case 4:
                                paymodeDispatcher.setPayTypeChecked(true);
                                channelPayLayout.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                paymodeDispatcher.setPayTypeChecked(true);
                                channelPayLayout.setVisibility(View.GONE);
                                break;
                            case 6:
                                paymodeDispatcher.setPayTypeChecked(true);
                                channelPayLayout.setVisibility(View.GONE);
                                break;
                            case 7:
                                paymodeDispatcher.setPayTypeChecked(true);
                                channelPayLayout.setVisibility(View.VISIBLE);
                                break;
                            case 8:
                                paymodeDispatcher.setPayTypeChecked(true);
                                channelPayLayout.setVisibility(View.GONE);
                                break;
                            default:
                                paymodeDispatcher.setPayTypeChecked(false);
                                channelPayLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                        // After any change the channel list is refreshed and the merge-pay line
                        // recomputed, so both match the new type.
                        channelView.refresh();
                        
                        inflateContent();
                    }

                    @Override
                    public boolean checkPreAction(final int checkedType) {
                        // Types 1, 2 and 4 need the pay password. The return value is true when
                        // the password is already verified or verification is not required. It is
                        // false while the dialog is open, and the outcome then arrives in
                        // onVerifyResult. All other types pass at once.
                        if (checkedType == 1 ||
                                checkedType == 2 ||
                                checkedType == 4) {

                            return paymodeDispatcher.ensurePasswordVerified(new com.baidu.platformsdk.pay.cashier.verfiypwd.VerifyPwdCallback() {
                                @Override
                                public void onVerifyResult(final boolean state) {
                                    if (state) {

                                          // After a successful check the wrapper in
                                          // ensurePasswordVerified has already set the view state
                                          // to 1. The pay mode then picks the fix-view update: 1
                                          // refresh, 2 update, 3 reset, 5 clear, 4 commit. Any
                                          // other mode skips straight to inflateContent.
                                          int type = paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getPayMode();
                                            if (type == 1) {

                                                accountAmountPayView.refreshFixView();
                                                
                                            } else if (type == 2) {
                                                
                                                accountAmountPayView.updateFixView();
                                            } else if (type == 3) {
                                                
                                                accountAmountPayView.resetFixView();
                                            } else if (type == 5) {
                                                accountAmountPayView.clearFixView();
                                            } else if (type == 4) {
                                                accountAmountPayView.commitFixView();
                                            }
                                            inflateContent();

                                    } else {
                                        // On failure the fix view is hidden only while the
                                        // dispatcher still requires verification, that is, view
                                        // state 4.
                                        if (paymodeDispatcher.isVerifyRequired())
                                            accountAmountPayView.hideFixView();
                                    }
                                }
                            });
                        } else {
                            
                            return true;
                        }
                    }

                    @Override
                    public boolean isNeedVerifyPwd() {
                        return paymodeDispatcher.isVerifyRequired();
                    }
                });

            } else if (paymodeDispatcher.isAccountBalanceEnough()) {
                
                accountAmountPayView.buildNonFixAccountAmountPayView(paymodeDispatcher);
            }
        }
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        if (accountAmountPayView != null) {
            // The balance view saves its input when the old orientation is left and restores it
            // here. Both hooks check for null because the view exists only after fillContent.
            accountAmountPayView.restoreInputState();
        }
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        if (accountAmountPayView != null) {
            accountAmountPayView.commitInputState();
        }
    }

    protected boolean isBackPressedHandled() {
        // Always true, so every back press on the cashier itself is consumed and passed to the
        // dispatcher.
        return true;
    }

    @Override
    protected void bindViews(ViewGroup rootView) {
    }

    @Override
    protected int getLandscapeLayoutRes() {
        return ResourceHelper.getLayoutId(activity,"bdp_paycenter_pay_body_home");
    }

    @Override
    protected int getPortraitLayoutRes() {
        return ResourceHelper.getLayoutId(activity,"bdp_paycenter_pay_body_home");
    }

    public void setChannelPayType(int channelPayType) {
        this.channelPayType = channelPayType;
    }

    @Override
    public boolean onBackPressed() {
        // Back on a voucher or pay-mode page brings the cashier back as it was.
        if (cashierView != null && cashierView.getParent() == null) {
            // A non-null cashierView with no parent means a voucher or pay-mode page is showing.
            // That page is dropped, and the back press goes no further.
            showPage(cashierView);
            return true;
        }
        if (isBackPressedHandled()) {
            paymodeDispatcher.handleBackPressed();
            return true;
        }
        return false;
    }


        private synchronized void inflateContent() {

        // Without the merge-pay row in the header there is nothing to show or hide.
        if (null == mergePayView) return;

        // States 2, 4 and 7 show the line and write its text. Every other value, including ones
        // not listed, hides it.
        switch (paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState()) {

            case 0:
            case 1:
            case 3:
            case 5:
            case 6:
            case 8:
            default:

                mergePayView.setVisibility(View.GONE);
                break;

            case 2:
            case 4:
            case 7:

                mergePayView.setVisibility(View.VISIBLE);

                // Despite its name, clearContent writes the line's text.
                clearContent();

                break;
        }

    }

    private void clearContent() {
        if (addAmountView == null) {
            return;
        }
        
                String addStr = "";
        TextView textView = null;
        Float maxValue = 1.0f;
        int startIndex;
        int endIndex;
        // The state is read again for each branch and chooses which amount goes into the same
        // format string: 2 uses the balance shortfall, 4 the voucher remainder, 7
        // getKudianRemainText. Any other state leaves the text as it was.
        if (paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher()
                        .computeState() == 2) {

            addStr = getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"),
                    paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getBalanceShortfallText());

            textView = addAmountView;

            // The highlight runs from just after the first full-width colon to the end of the
            // string. For a 6-character string whose colon sits at index 3, characters 4 to 6 are
            // highlighted. With no colon, indexOf gives -1, so the start is 0 and the whole string
            // is highlighted.
            startIndex = addStr.indexOf("：") + 1;
            endIndex = addStr.length();

        } else if (paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() ==
                        4) {

            addStr = getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"),
                    paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getVoucherRemainText());

            textView = addAmountView;

            startIndex = addStr.indexOf("：") + 1;
            endIndex = addStr.length();

        } else if (paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() ==
                        7) {

            addStr = getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"),
                    paymodeDispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getKudianRemainText());

            textView = addAmountView;

            startIndex = addStr.indexOf("：") + 1;
            endIndex = addStr.length();

        } else
            return;

        PayDialogs.setHighlightText(textView, addStr, -850850, startIndex, endIndex, maxValue);

    }
}
