/*
 * Builds a balance pay panel with up to three sources: bean balance, voucher and kudian, each a
 * row with its own check box. The panel keeps those boxes, the pay layouts and the amount texts in
 * line with a pay mode held in AccountAmountPayViewDispatcher. Clicks and check changes only write
 * a mode code. refreshUI then reads the dispatcher's computed state, sets every box to match,
 * shows the merge or non-merge layout, notifies OnPayTypeChangeListener and saves the mode as
 * preUIType. Mode codes match the select methods: 0 none, 1 bean, 2 voucher, 3 bean plus voucher,
 * 4 kudian, 5 bean plus kudian.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.utils.ClickUtil;
import com.baidu.platformsdk.utils.DeviceInfoUtil;
import com.baidu.platformsdk.utils.ResUtil;

public class AccountAmountFixPayView extends LinearLayout implements View.OnClickListener, CheckBox.OnCheckedChangeListener {

    private View baiduBeanLayout;
    private CheckBox baiduBeanCheck;
    private TextView baiduBeanContent;
    private View baiduBeanDottedLine;

    private View voucherLayout;
    private CheckBox voucherCheck;
    private View voucher;
    private TextView voucherName;
    private TextView voucherExpire;
    private ImageView voucherDrop;
    private View voucherDottedLine;
    private VoucherListView voucherListView;

    private View kudianLayout;
    private CheckBox kudianCheck;
    private View kudian;
    private TextView kudianName;
    private TextView kudianExpire;
    private ImageView kudianDrop;
    private View kudianDottedLine;
    private KudianListView kudianListView;

    private View mergePayLayout;
    private TextView addAmountText;
    private View nonMergePayLayout;
    private Button nonMergePayButton;
    private ImageView morePaymentDrop;

    /**
     * Either listener may be null; every use in this class checks for null first.
     */
    public OnPayTypeChangeListener payTypeListener;
    public OnPayButtonClickListener payButtonListener;

    /**
     * The last box and value that onCheckedChanged accepted; isRepeatCheck compares against them
     * to drop an identical repeat.
     */
    private View lastButton;
    private boolean lastChecked;
    /**
     * The pay mode code saved after each refreshUI; restorePreUIType writes it back into the
     * dispatcher.
     */
    private int preUIType;
    private AccountAmountPayViewDispatcher dispatcher;

    public AccountAmountFixPayView(Context context, AccountAmountPayViewDispatcher dispatcher, OnPayTypeChangeListener payTypeListener) {
        super(context);
        this.dispatcher = dispatcher;
        this.payTypeListener = payTypeListener;
        View view = null;
        // 0 means portrait layout
        boolean isVertical = DeviceInfoUtil.getOrientation(getContext()) == 0;
        if(isVertical)
        {
            view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "bdp_paycenter_view_fix_account"), null);
        } else
        {
            view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "bdp_paycenter_view_fix_account_lands"), null);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        // Order matters: initViews creates the list views that initSelection fills, and initState
        // picks the mode and runs the first refreshUI on views that are already bound.
        initViews();
        initSelection();
        initState();
    }

    private void initViews() {
        baiduBeanLayout = findViewById(ResourceHelper.getId(getContext(), "bdp_baidu_bean_layout"));
        baiduBeanLayout.setOnClickListener(this);
        baiduBeanCheck = (CheckBox) findViewById(ResourceHelper.getId(getContext(), "bdp_baidu_bean_check"));
        baiduBeanCheck.setOnCheckedChangeListener(this);
        baiduBeanContent = (TextView) findViewById(ResourceHelper.getId(getContext(), "bdp_baidu_bean_content"));
        baiduBeanDottedLine = findViewById(ResourceHelper.getId(getContext(), "bdp_baidu_bean_dotted_line"));

        kudianLayout = findViewById(ResourceHelper.getId(getContext(), "bdp_kudian_layout"));
        kudianLayout.setOnClickListener(this);
        kudianCheck = (CheckBox) findViewById(ResourceHelper.getId(getContext(), "bdp_kudian_check"));
        kudianCheck.setOnCheckedChangeListener(this);
        kudian = findViewById(ResourceHelper.getId(getContext(), "bdp_kudian"));
        kudian.setOnClickListener(this);
        kudianName = (TextView) findViewById(ResourceHelper.getId(getContext(), "bdp_kudian_name"));
        kudianExpire = (TextView) findViewById(ResourceHelper.getId(getContext(), "bdp_kudian_expire"));
        kudianDrop = (ImageView) findViewById(ResourceHelper.getId(getContext(), "bdp_kudian_drop"));
        kudianDrop.setOnClickListener(this);
        kudianDottedLine = findViewById(ResourceHelper.getId(getContext(), "bdp_kudian_dotted_line"));

        voucherLayout = findViewById(ResourceHelper.getId(getContext(), "bdp_voucher_layout"));
        voucherLayout.setOnClickListener(this);
        voucherCheck = (CheckBox) findViewById(ResourceHelper.getId(getContext(), "bdp_voucher_check"));
        voucherCheck.setOnCheckedChangeListener(this);
        voucher = findViewById(ResourceHelper.getId(getContext(), "bdp_voucher"));
        voucher.setOnClickListener(this);
        voucherName = (TextView) findViewById(ResourceHelper.getId(getContext(), "bdp_voucher_name"));
        voucherExpire = (TextView) findViewById(ResourceHelper.getId(getContext(), "bdp_voucher_expire"));
        voucherDrop = (ImageView) findViewById(ResourceHelper.getId(getContext(), "bdp_voucher_drop"));
        voucherDrop.setOnClickListener(this);
        voucherDottedLine = findViewById(ResourceHelper.getId(getContext(), "bdp_voucher_dotted_line"));

        boolean isVertical = DeviceInfoUtil.getOrientation(getContext()) == 0;

        // The merge layout and the add-amount text are looked up only in portrait, so both stay
        // null in landscape; every later use checks for null.
        if (isVertical) {
            mergePayLayout = findViewById(ResourceHelper.getId(getContext(), "bdp_merge_pay_layout"));
            addAmountText = (TextView) findViewById(ResourceHelper.getId(getContext(), "bdp_add_amount"));
        }

        nonMergePayLayout = findViewById(ResourceHelper.getId(getContext(), "bdp_non_merge_pay_layout"));
        nonMergePayLayout.setOnClickListener(this);
        nonMergePayButton = (Button) findViewById(ResourceHelper.getId(getContext(), "bdp_non_merge_pay"));
        nonMergePayButton.setOnClickListener(this);
        morePaymentDrop = (ImageView) findViewById(ResourceHelper.getId(getContext(), "bdp_more_payment_drop"));
        morePaymentDrop.setOnClickListener(this);

        // Both popups are built with the order total, and anything picked in them is stored
        // through the dispatcher.
        voucherListView = new VoucherListView(getContext(), dispatcher.getTotalAmount());
        voucherListView.setOnVoucherModelListener(new VoucherListView.OnVoucherModelListener() {
            @Override
            public void onSelected(Voucher model) {
                // Picking the voucher that is already selected changes nothing but still closes
                // the popup. A new voucher gives mode 3 when bean is checked and the dispatcher
                // reports a voucher partial cover; otherwise it gives voucher alone, mode 2.
                if (model != dispatcher.getSelectedVoucher()) {
                    dispatcher.setSelectedVoucher(model);
                    if (baiduBeanCheck.isChecked() && dispatcher.isVoucherPartialCover()) {
                        selectBeanAndVoucher();
                    } else {
                        selectVoucher();
                    }
                }
                setVoucherPopupShown(false);
            }
        });

        kudianListView = new KudianListView(getContext(), dispatcher.getTotalAmount());
        kudianListView.setOnKudianModelListener(new KudianListView.OnKudianModelListener() {
            @Override
            public void onSelected(Kudian model) {
                // Same rule as for vouchers, giving mode 5 with bean or mode 4 on its own.
                if (model != dispatcher.getSelectedKudian()) {
                    dispatcher.setSelectedKudian(model);
                    if (baiduBeanCheck.isChecked() && dispatcher.isKudianPartialCover()) {
                        selectBeanAndKudian();
                    } else {
                        selectKudian();
                    }
                }
                setKudianPopupShown(false);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickUtil.isValidClick rejects return at once. The row and arrow branches
        // forward through performClick, which enters this method again and is checked again.
        if (!ClickUtil.isValidClick()) return;
        if (view == baiduBeanLayout) {
            baiduBeanCheck.toggle();
        } else if (view == voucherLayout) {
            // Trace: if the box was checked, toggle clears it and the voucher branch checks it
            // again; if it was unchecked, toggle checks it and the voucher branch leaves it.
            // Either way the row ends checked.
            voucherCheck.toggle();
            voucher.performClick();
        } else if (view == kudianLayout) {
            kudianCheck.toggle();
            kudian.performClick();
        } else if (view == nonMergePayLayout) {
            // A tap on the non-merge area clears the choice to mode 0 and redraws.
            setUIType(0);
            refreshUI();
        } else if (view == voucher) {
            // The list opens only when a listener exists and reports that no password check is
            // needed; the box is checked in both cases.
            if (payTypeListener == null || payTypeListener.isNeedVerifyPwd()) {
                ; // not allowed to show popup window
            } else {
                voucherListView.refreshVouchers(dispatcher.getVoucherList());
                setVoucherPopupShown(true);
            }
            if (voucherCheck.isChecked()) {
                // already checked
            } else {
                voucherCheck.toggle();
            }
        } else if (view == kudian) {
            if (payTypeListener == null || payTypeListener.isNeedVerifyPwd()) {
                ; // not allowed to show popup window
            } else {
                kudianListView.refreshKudians(dispatcher.getKudianList());
                setKudianPopupShown(true);
            }
            if (kudianCheck.isChecked()) {
                // already checked
            } else {
                kudianCheck.toggle();
            }
        } else if (view == voucherDrop) {
            // The arrow icons only forward the tap to their row or to the non-merge area.
            voucherLayout.performClick();
        } else if (view == kudianDrop) {
            kudianLayout.performClick();
        } else if (view == morePaymentDrop) {
            nonMergePayLayout.performClick();
        } else if (view == nonMergePayButton) {
            notifyEnoughPay();
        }
    }

    @Override
    public synchronized void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A repeat of the same box and value is dropped. The setChecked calls in the state methods
        // fire this listener again for any box whose state changes. synchronized does not block
        // that, because the re-entry happens on the same thread.
        if (isRepeatCheck(compoundButton, isChecked)) return;
        if (isChecked) {
            if (compoundButton == baiduBeanCheck) {
                // Bean was just checked. Example: voucher checked, kudian not, voucher partial:
                // all four clauses hold and mode 3 is set. Voucher checked but not partial: the
                // fourth clause fails, so mode 1 is set. With both partial and both checked,
                // voucher wins with mode 3 over kudian's 5.
                if ((dispatcher.isVoucherPartialCover() || dispatcher.isKudianPartialCover())
                        && (voucherCheck.isChecked() || kudianCheck.isChecked())
                        && (dispatcher.isKudianPartialCover() || !kudianCheck.isChecked() || voucherCheck.isChecked())
                        && (dispatcher.isVoucherPartialCover() || !voucherCheck.isChecked() || kudianCheck.isChecked())) {
                    if (voucherCheck.isChecked() && dispatcher.isVoucherPartialCover()) {
                        setUIType(3);
                    } else if (kudianCheck.isChecked() && dispatcher.isKudianPartialCover()) {
                        setUIType(5);
                    }
                } else {
                    setUIType(1);
                }
            } else if (compoundButton == voucherCheck) {
                // Voucher was checked: mode 3 if bean is already checked and the voucher is
                // partial, otherwise voucher alone, mode 2.
                if (baiduBeanCheck.isChecked() && dispatcher.isVoucherPartialCover()) {
                    if (baiduBeanCheck.isChecked() && dispatcher.isVoucherPartialCover()) {
                        setUIType(3);
                    }
                } else {
                    setUIType(2);
                }
            } else if (compoundButton == kudianCheck) {
                // Kudian was checked: mode 4 unless bean is checked and kudian is partial, which
                // gives mode 5.
                if (!dispatcher.isKudianPartialCover() || !baiduBeanCheck.isChecked()) {
                    setUIType(4);
                } else {
                    if (baiduBeanCheck.isChecked() && dispatcher.isKudianPartialCover()) {
                        setUIType(5);
                    }
                }
            }

            // If the listener's pre-check rejects the current mode, the method returns after the
            // mode was written but before the all-clear test and refreshUI run.
            if(payTypeListener != null && !payTypeListener.checkPreAction(dispatcher.getPayMode())) return;
        } else {
            // Unchecking bean falls back to voucher or kudian when exactly one of them is still
            // checked. Unchecking voucher or kudian falls back to bean only when bean is the one
            // box left. Any other mix keeps the current mode.
            if (compoundButton == baiduBeanCheck) {
                if (voucherCheck.isChecked() && !kudianCheck.isChecked()) {
                    setUIType(2);
                } else if (kudianCheck.isChecked() && !voucherCheck.isChecked()) {
                    setUIType(4);
                }
            } else if (compoundButton == voucherCheck) {
                if (baiduBeanCheck.isChecked() && !kudianCheck.isChecked()) {
                    setUIType(1);
                }
            } else if (compoundButton == kudianCheck) {
                if (baiduBeanCheck.isChecked() && !voucherCheck.isChecked()) {
                    setUIType(1);
                }
            }
        }

        // With no box checked, mode 0 overrides whatever the branches above chose.
        if (!baiduBeanCheck.isChecked() && !voucherCheck.isChecked() && !kudianCheck.isChecked()) {
            setUIType(0);
        }
        if(baiduBeanCheck.isChecked() && voucherCheck.isChecked()) {
            dispatcher.isVoucherPartialCover();
        }
        if(baiduBeanCheck.isChecked() && kudianCheck.isChecked()) {
            dispatcher.isKudianPartialCover();
        }
        refreshUI();
    }

    /**
     * Applies the check boxes and pay layouts for the current state, then notifies the listener.
     */
    private synchronized void refreshUI() {

        // The computed state, not the raw mode code, decides the outcome. Every branch sets all
        // three boxes, and an unmatched state clears them all and hides both pay layouts.
        switch (dispatcher.computeState()) {
        case AccountAmountPayViewDispatcher.STATE_BEAN_FULL:
            setStateBeanOnly();
            break;
        case AccountAmountPayViewDispatcher.STATE_BEAN_PARTIAL:
            setStateBeanWithMerge();
            break;
        case AccountAmountPayViewDispatcher.STATE_VOUCHER_FULL:
            setStateVoucherOnly();
            break;
        case AccountAmountPayViewDispatcher.STATE_VOUCHER_PARTIAL:
            setStateVoucherWithMerge();
            break;
        case AccountAmountPayViewDispatcher.STATE_MERGE_VOUCHER:
            setStateBeanVoucherMerge();
            break;
        case AccountAmountPayViewDispatcher.STATE_KUDIAN_FULL:
            setStateKudianOnly();
            break;
        case AccountAmountPayViewDispatcher.STATE_KUDIAN_PARTIAL:
            setStateKudianWithMerge();
            break;
        case AccountAmountPayViewDispatcher.STATE_MERGE_KUDIAN:
            setStateBeanKudian();
            break;
        default:
            setStateNone();
            break;
        }

        // Listeners hear the change before preUIType and the bean amount text are updated.
        notifyPayTypeChange();

        setPreUIType(dispatcher.getPayMode());

        updateAmountText();
    }

    private void setStateNone() {
        baiduBeanCheck.setChecked(false);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(false);

        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }

        nonMergePayLayout.setVisibility(View.GONE);
    }

    private void setStateBeanOnly() {
        baiduBeanCheck.setChecked(true);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(false);

        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The merge layout appears only in portrait; in landscape this state leaves both pay layouts
     * hidden.
     */
    private void setStateBeanWithMerge() {
        baiduBeanCheck.setChecked(true);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(false);

        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.VISIBLE);
            updateAddAmountText();
        }
        nonMergePayLayout.setVisibility(View.GONE);
    }

    private void setStateVoucherOnly() {
        baiduBeanCheck.setChecked(false);
        voucherCheck.setChecked(true);
        kudianCheck.setChecked(false);

        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    private void setStateKudianOnly() {
        baiduBeanCheck.setChecked(false);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(true);

        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    private void setStateVoucherWithMerge() {
        baiduBeanCheck.setChecked(false);
        voucherCheck.setChecked(true);
        kudianCheck.setChecked(false);

        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.VISIBLE);
            updateAddAmountText();
        }
        nonMergePayLayout.setVisibility(View.GONE);
    }

    private void setStateKudianWithMerge() {
        baiduBeanCheck.setChecked(false);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(true);

        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.VISIBLE);
            updateAddAmountText();
        }
        nonMergePayLayout.setVisibility(View.GONE);
    }

    /**
     * Combined bean states show the non-merge pay button, like the single full-cover states.
     */
    private void setStateBeanVoucherMerge() {
        baiduBeanCheck.setChecked(true);
        voucherCheck.setChecked(true);
        kudianCheck.setChecked(false);

        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);

    }

    private void setStateBeanKudian() {
        baiduBeanCheck.setChecked(true);
        voucherCheck.setChecked(false);
        kudianCheck.setChecked(true);

        if (mergePayLayout != null) {
            mergePayLayout.setVisibility(View.GONE);
        }
        nonMergePayLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Chooses the starting mode. Once the first run has set kudianUsed, later calls only write the
     * current mode back. Nothing happens without a listener, and a needed password check forces
     * mode 0.
     */
    private void autoSelectPayType() {
        if(payTypeListener != null) {

            if (dispatcher.isKudianUsed()) {
                dispatcher.setPayMode(dispatcher.getPayMode());
                return;
            }
            if (payTypeListener.isNeedVerifyPwd()) {
                dispatcher.setPayMode(0);
            } else if(dispatcher.isBeanPayAvailable() && (!dispatcher.isVoucherPayAvailable()) && (!dispatcher.isKudianPayAvailable())){
                dispatcher.setPayMode(1);
            } else if((!dispatcher.isBeanPayAvailable()) && dispatcher.isVoucherPayAvailable() && (!dispatcher.isKudianPayAvailable())){
                dispatcher.setPayMode(2);
            } else if((!dispatcher.isBeanPayAvailable()) && (!dispatcher.isVoucherPayAvailable()) && dispatcher.isKudianPayAvailable()) {
                dispatcher.setPayMode(4);
            }else if ( dispatcher.isBeanPayAvailable() && dispatcher.isVoucherPayAvailable() && (!dispatcher.isKudianPayAvailable())){

                // Bean and voucher: isBalanceEnough, isVoucherEnough, isBeanVoucherMergePossible
                // and isVoucherWithinBalance are tried in order, giving modes 1, 2, 3 and 1. If
                // none holds, the voucher list scrolls to its first item and mode 2 is used.
                if (dispatcher.isBalanceEnough()) {
                    dispatcher.setPayMode(1);

                } else if (dispatcher.isVoucherEnough()) {
                    dispatcher.setPayMode(2);

                } else if (dispatcher.isBeanVoucherMergePossible()) {
                    dispatcher.setPayMode(3);
                }  else if (dispatcher.isVoucherWithinBalance()) {
                    dispatcher.setPayMode(1);
                } else {
                    voucherListView.scrollToFirst();
                    dispatcher.setPayMode(2);
                }
            } else if (dispatcher.isBeanPayAvailable() && (!dispatcher.isVoucherPayAvailable()) && dispatcher.isKudianPayAvailable()){

                // Bean and kudian follow the same ladder with the kudian checks, giving modes 1,
                // 4, 5 and 1, with mode 4 after a scroll as the fallback.
                if (dispatcher.isBalanceEnough()) {
                    dispatcher.setPayMode(1);

                } else if (dispatcher.isKudianEnough()) {
                    dispatcher.setPayMode(4);

                } else if (dispatcher.isBeanKudianMergePossible()) {
                    dispatcher.setPayMode(5);
                }  else if (dispatcher.isKudianWithinBalance()) {
                    dispatcher.setPayMode(1);
                } else {
                    kudianListView.scrollToFirst();
                    dispatcher.setPayMode(4);
                }
            }  else if ((!dispatcher.isBeanPayAvailable()) && dispatcher.isVoucherPayAvailable() && dispatcher.isKudianPayAvailable()){

                // No bean: kudian is tried before voucher. If neither is enough,
                // isVoucherExceedsKudian decides which list scrolls to its first item and which
                // mode is taken.
                if (dispatcher.isKudianEnough()) {
                    dispatcher.setPayMode(4);

                } else if (dispatcher.isVoucherEnough()) {
                    dispatcher.setPayMode(2);

                } else if (dispatcher.isVoucherExceedsKudian()) {
                    voucherListView.scrollToFirst();
                    dispatcher.setPayMode(2);

                }else {
                    kudianListView.scrollToFirst();
                    dispatcher.setPayMode(4);
                }
            } else if (dispatcher.isBeanPayAvailable() && dispatcher.isVoucherPayAvailable() && dispatcher.isKudianPayAvailable()){

                // All three available: the single sources come first, then the bean-kudian merge,
                // then the bean-voucher merge. Next, bean is taken when both fit within balance;
                // otherwise the within-balance and exceeds tests pick kudian or voucher, with bean
                // as the last fallback.
                if (dispatcher.isBalanceEnough()) {
                    dispatcher.setPayMode(1);
                } else if (dispatcher.isKudianEnough()) {
                    dispatcher.setPayMode(4);
                } else if (dispatcher.isVoucherEnough()) {
                    dispatcher.setPayMode(2);
                } else if (dispatcher.isBeanKudianMergePossible()) {
                    dispatcher.setPayMode(5);
                }  else if (dispatcher.isBeanVoucherMergePossible()) {
                    dispatcher.setPayMode(3);
                } else if (dispatcher.isKudianWithinBalance() && dispatcher.isVoucherWithinBalance()) {
                    dispatcher.setPayMode(1);
                } else if (!dispatcher.isKudianWithinBalance() && !dispatcher.isVoucherExceedsKudian()) {
                    kudianListView.scrollToFirst();
                    dispatcher.setPayMode(4);
                } else if (!dispatcher.isVoucherWithinBalance() && dispatcher.isVoucherExceedsKudian()) {
                    voucherListView.scrollToFirst();
                    dispatcher.setPayMode(2);
                } else {
                    dispatcher.setPayMode(1);
                }
            } else {
                dispatcher.setPayMode(0);
            }
            // Marks the choice done so the early return above applies from then on.
            dispatcher.setKudianUsed(true);
        }
    }

    private void initState() {
        // The mode must be set before syncPreUIType saves it and before updateVisibility ends in
        // the first refreshUI.
        autoSelectPayType();
        syncPreUIType();
        updateVisibility();
    }

    /**
     * Binds the dispatcher's selected voucher to its row again, closes any open popup, then
     * reapplies row visibility and redraws.
     */
    public void onDataChanged() {
        restoreSelection();
        if (voucherListView != null && voucherListView.isPopupShowing()) {
            voucherListView.dismissPopup();
        }
        if (kudianListView != null && kudianListView.isPopupShowing()) {
            kudianListView.dismissPopup();
        }
        updateVisibility();
    }

    public void dismissPopups() {
        if (voucherListView != null && voucherListView.isPopupShowing()) {
            voucherListView.dismissPopup();
        }
        if (kudianListView != null && kudianListView.isPopupShowing()) {
            kudianListView.dismissPopup();
        }
    }

    public void onLayoutChanged(int layoutChangeParam) {
        // re-anchors an open popup for layout change code 9999
        if (layoutChangeParam == 9999) {
            // The voucher popup is checked first, and at most one popup is moved per call.
            if (dispatcher.isVoucherPayAvailable() && voucherListView != null && voucherListView.isPopupShowing()) {
                voucherListView.updatePopupWindow(voucher);
                return;
            }
            if (dispatcher.isKudianPayAvailable() && kudianListView != null && kudianListView.isPopupShowing()) {
                kudianListView.updatePopupWindow(kudian);
            }
        }
    }

    /**
     * Rows of unavailable sources are hidden. In portrait the bean divider shows when bean is
     * paired with another source and the kudian divider when kudian and voucher are both present;
     * in landscape each divider follows its own row. The method ends by redrawing.
     */
    public void updateVisibility() {
        if (dispatcher.isBeanPayAvailable()) {
            baiduBeanLayout.setVisibility(View.VISIBLE);
        } else {
            baiduBeanLayout.setVisibility(View.GONE);
        }

        if (dispatcher.isVoucherPayAvailable()) {
            voucherLayout.setVisibility(View.VISIBLE);
        } else {
            voucherLayout.setVisibility(View.GONE);
        }

        if (dispatcher.isKudianPayAvailable()) {
            kudianLayout.setVisibility(View.VISIBLE);
        } else {
            kudianLayout.setVisibility(View.GONE);
        }
        // 0 means portrait layout
        if (DeviceInfoUtil.getOrientation(getContext()) == 0) {
            if ((dispatcher.isBeanPayAvailable() && dispatcher.isVoucherPayAvailable()) || (dispatcher.isBeanPayAvailable() && dispatcher.isKudianPayAvailable())) {
                baiduBeanDottedLine.setVisibility(View.VISIBLE);
            } else {
                baiduBeanDottedLine.setVisibility(View.GONE);
            }
            if ((dispatcher.isKudianPayAvailable() && dispatcher.isVoucherPayAvailable())) {
                kudianDottedLine.setVisibility(View.VISIBLE);
            } else {
                kudianDottedLine.setVisibility(View.GONE);
            }
        } else {
            if (dispatcher.isBeanPayAvailable()) {
                baiduBeanDottedLine.setVisibility(View.VISIBLE);
            } else {
                baiduBeanDottedLine.setVisibility(View.GONE);
            }
            if (dispatcher.isVoucherPayAvailable()) {
                voucherDottedLine.setVisibility(View.VISIBLE);
            } else {
                voucherDottedLine.setVisibility(View.GONE);
            }
            if ((dispatcher.isKudianPayAvailable())) {
                kudianDottedLine.setVisibility(View.VISIBLE);
            } else {
                kudianDottedLine.setVisibility(View.GONE);
            }
        }

        refreshUI();
    }

    private void syncPreUIType() {
        setPreUIType(dispatcher.getPayMode());
    }

    public void restorePreUIType() {
        // Writes the saved mode back without refreshUI, so the boxes change only on the next
        // refresh.
        setUIType(getPreUIType());
    }

    public void notifyPayTypeChange() {
        if(payTypeListener != null) {
            payTypeListener.onPayTypeChange(dispatcher.computeState());
        }
    }

    public int getPreUIType() {
        return preUIType;
    }

    public void setPreUIType(int type) {
        preUIType = type;
    }

    private void setUIType(int type) {
        // Only writes the mode; each caller triggers refreshUI itself afterwards.
        dispatcher.setPayMode(type);
    }

    private boolean isRepeatCheck(CompoundButton checkbox, boolean isChecked) {
        // Example: bean reported true twice in a row drops the second report. Bean true, then
        // voucher true, then bean true all pass, because lastButton changed in between.
        if (lastButton == checkbox && lastChecked == isChecked) {
            return true;
        } else {
            lastButton = checkbox;
            lastChecked = isChecked;
            return false;
        }
    }

    public void selectBean() {
        // The public select methods each set one mode code and redraw at once.
        dispatcher.setPayMode(1);
        refreshUI();
    }

    public void selectVoucher() {
        dispatcher.setPayMode(2);
        refreshUI();
    }

    public void selectKudian() {
        dispatcher.setPayMode(4);
        refreshUI();
    }

    public void selectNone() {
        dispatcher.setPayMode(0);
        refreshUI();
    }

    public void selectBeanAndVoucher() {
        dispatcher.setPayMode(3);
        refreshUI();
    }

    public void selectBeanAndKudian() {
        dispatcher.setPayMode(5);
        refreshUI();
    }

    private void initSelection() {
        // Lists are filled only for available sources. Both list views exist in any case, since
        // initViews creates them.
        if (dispatcher.isVoucherPayAvailable()) {
            loadVoucherList();
            initVoucherList();
        }

        if (dispatcher.isKudianPayAvailable()) {
            loadKudianList();
            initKudianList();
        }
        updateAddAmountText();
    }

    private void restoreSelection() {
        if (dispatcher.isVoucherPayAvailable()) {
            initVoucherList();
        }
        updateAddAmountText();
    }

    private void initVoucherList() {
        voucherListView.setSelectedVoucher(dispatcher.getSelectedVoucher());
        voucherListView.bindViews(voucherLayout, voucherName, voucherExpire);
    }

    private void initKudianList() {
        kudianListView.setSelectedKudian(dispatcher.getSelectedKudian());
        kudianListView.bindViews(kudianLayout, kudianName, kudianExpire);
    }

    private void loadVoucherList() {
        // The list gets the vouchers together with the bean shortfall. If the dispatcher has no
        // selected voucher yet, the list's current selection is adopted.
        voucherListView.setVouchers(dispatcher.getVoucherList(), dispatcher.getBeanShortfall());
        if (dispatcher.getSelectedVoucher() == null) {
            dispatcher.setSelectedVoucher(voucherListView.getSelectedVoucher());
        }
    }

    private void loadKudianList() {
        // Same as the voucher load, using the kudian list and getBeanDeficit.
        kudianListView.setKudians(dispatcher.getKudianList(), dispatcher.getBeanDeficit());
        if (dispatcher.getSelectedKudian() == null) {
            dispatcher.setSelectedKudian(kudianListView.getSelectedKudian());
        }
    }

    private void notifyEnoughPay() {
        if (payButtonListener != null) {
            // Sends the computed state, both selections and the amount still to pay.
            payButtonListener.onEnoughPay(dispatcher.computeState(), dispatcher.getSelectedVoucher(), dispatcher.getSelectedKudian(), dispatcher.getNeedPayAmount());
        }
    }

    public void setOnPayButtonClickListener(OnPayButtonClickListener l) {
        payButtonListener = l;
    }

    private void setVoucherPopupShown(boolean isShown) {
    }

    private void setKudianPopupShown(boolean isShown) {
    }

    private void updateAmountText() {
        if (dispatcher.isBeanPayAvailable()) {
            String payBean = String.format(ResUtil.getString(getContext(), "bdp_paycenter_pay_amount"), dispatcher.getNeedPayAmountText());
            // Colors the text from index 3 to its end with a fixed ARGB color, so the formatted
            // string must be at least three characters long.
            PayDialogs.setColorSpan(baiduBeanContent, payBean, 0xFFF50669, 3, payBean.length());
        }
    }

    private void updateAddAmountText() {
        // Landscape has no add-amount text, so nothing is written there.
        if(addAmountText == null) return;
        if(dispatcher.computeState() == AccountAmountPayViewDispatcher.STATE_BEAN_PARTIAL) {
            String bdpAddAmountPay = getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), dispatcher.getBalanceShortfallText());

            // The colored span starts after the first full-width colon. If there is none, indexOf
            // returns -1 and the span starts at 0, which colors the whole text.
            int start = bdpAddAmountPay.indexOf("：") + 1;
            int end = bdpAddAmountPay.length();
            PayDialogs.setColorSizeSpan(addAmountText, bdpAddAmountPay, 0xFFF3045E, start, end, 1.0F);
        } else if(dispatcher.computeState() == AccountAmountPayViewDispatcher.STATE_VOUCHER_PARTIAL) {
            String bdpAddAmountPay = getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), dispatcher.getVoucherRemainText());

            int start = bdpAddAmountPay.indexOf("：") + 1;
            int end = bdpAddAmountPay.length();
            PayDialogs.setColorSizeSpan(addAmountText, bdpAddAmountPay, 0xFFF3045E, start, end, 1.0F);
        } else if(dispatcher.computeState() == AccountAmountPayViewDispatcher.STATE_KUDIAN_PARTIAL) {
            String bdpAddAmountPay = getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), dispatcher.getKudianRemainText());

            int start = bdpAddAmountPay.indexOf("：") + 1;
            int end = bdpAddAmountPay.length();
            PayDialogs.setColorSizeSpan(addAmountText, bdpAddAmountPay, 0xFFF3045E, start, end, 1.0F);
        }
    }


    /**
     * onPayTypeChange receives the computed state. isNeedVerifyPwd blocks the list popups and
     * forces mode 0 at start. checkPreAction is passed the dispatcher's pay mode code, and a false
     * return stops onCheckedChanged before refreshUI.
     */
    public interface OnPayTypeChangeListener {
        public void onPayTypeChange(int state);
        public boolean isNeedVerifyPwd();
        public boolean checkPreAction(int state);
    }

    public interface OnPayButtonClickListener {
        /**
         * Called only from the non-merge pay button, with the computed state, both selections and
         * getNeedPayAmount.
         */
        public void onEnoughPay(int state, Voucher voucher, Kudian kudian, long needPayAmount);
    }

}
