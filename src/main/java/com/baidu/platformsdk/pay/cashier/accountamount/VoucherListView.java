/*
 * Shows a list of Voucher entries in a PopupWindow attached to a caller-supplied anchor view,
 * keeps track of the chosen voucher, and writes it into a pair of caller-supplied TextViews. The
 * ListView, its divider style and its adapter are built in the constructor. The popup window
 * appears only when refreshVouchers first runs, which needs a prior non-empty setVouchers and a
 * bindViews call that supplied the anchor. Clicking a row records the voucher, updates the amount
 * and expiry texts and closes the popup. Closing the popup passes the current selection to the
 * OnVoucherModelListener, if one is set.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.utils.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class VoucherListView {
    private Context context;

    private ListView listView;
    private boolean popupCreated;
    private PopupWindow popupWindow;
    private List<Voucher> voucherList = new ArrayList<Voucher>();

    private VoucherAdapter adapter;
    private Voucher selectedVoucher;

    private View anchorView;
    private TextView amountText;
    private TextView expireText;

    private OnVoucherModelListener modelListener;

    /**
     * Fixed at construction. setVouchers compares it with the first voucher's amount after
     * PayAmountUtils.yuanToCents conversion.
     */
    private long amountLimit;
    /**
     * Set by setVouchers. findDefaultVoucher only tests it against zero.
     */
    private long appliedAmount;

    /**
     * Keeps the anchor and both TextViews, then writes the current selection into them. This
     * requires selectedVoucher to be non-null, because updateAmountText uses the field without the
     * lazy default. An already-created popup is moved to the new anchor at its current width, with
     * -2 (WRAP_CONTENT) height.
     */
    public void bindViews(View view, TextView amountView, TextView textView) {
        anchorView = view;
        amountText = amountView;
        expireText = textView;
        updateAmountText();
        if(popupWindow != null){
            popupWindow.update(view, view.getWidth(), -2);
        }
    }

    public interface OnVoucherModelListener {
        void onSelected(Voucher voucher);
    }

    /**
     * Creates the ListView and adapter immediately; the PopupWindow is deferred to showPopup.
     */
    public VoucherListView(Context context, long l) {
        this.context = context;
        amountLimit = l;
        initListView();
    }

    /**
     * Ignores a null or empty list, keeping the previous list and appliedAmount. Otherwise the
     * list is replaced and appliedAmount becomes amountLimit when the first voucher's converted
     * amount reaches it, else the passed amount. For example, a limit of 1000 with a converted
     * 1200 gives 1000, while a converted 800 gives the passed amount. Rows are not redrawn here.
     */
    public void setVouchers(List<Voucher> vouchers, long amount) {
        if (vouchers != null) {
            if (vouchers.isEmpty()) {
                return;
            }
            voucherList.clear();
            voucherList.addAll(vouchers);
            long val = PayAmountUtils.yuanToCents(getFirstVoucher().getAmount());
            if(val >= amountLimit){
                appliedAmount = amountLimit;
            }else{
                appliedAmount = amount;
            }
        }
    }

    /**
     * Returns early unless setVouchers already stored entries. It then replaces them, redraws the
     * adapter, shows the popup (creating it the first time) and scrolls to the selected voucher.
     */
    public void refreshVouchers(List<Voucher> vouchers) {
        if(voucherList == null){
            return;
        }
        if (voucherList.isEmpty()) {
            return;
        }
        voucherList.clear();
        voucherList.addAll(vouchers);
        adapter.notifyDataSetChanged();
        showPopup();
        scrollToSelected(selectedVoucher);
    }

    /**
     * Reports false while no popup has been created.
     */
    public boolean isPopupShowing(){
        if(popupWindow != null){
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Only acts on a visible popup. The update runs 300 ms later on the anchor's message queue and
     * uses the anchor width at that time.
     */
    public void updatePopupWindow(final View anchor){
        if(popupWindow != null && popupWindow.isShowing()){
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.update(anchor, anchor.getWidth(), -2);
                }
            }, 300l);
        }
    }

    /**
     * popupWindow is null until showPopup runs, so this must follow it. Closing the popup also
     * notifies the listener with the selection.
     */
    public void dismissPopup(){
        popupWindow.dismiss();
    }

    /**
     * Computes the default only while selectedVoucher is null, then keeps it, so replacing the
     * list later leaves the old choice in place. Yields null for an empty list.
     */
    public Voucher getSelectedVoucher() {
        if (selectedVoucher == null) {
            selectedVoucher = findDefaultVoucher();
        }
        return selectedVoucher;
    }

    private Voucher getFirstVoucher() {
        return this.voucherList.get(0);
    }

    private Voucher pickFirstVoucher(List<Voucher> vouchers) {
        return vouchers.get(0);
    }

    /**
     * Returns null on an empty list. Every other path reads index 0, whether appliedAmount is
     * above zero or not.
     */
    private Voucher findDefaultVoucher() {
        Voucher v = null;
        if (voucherList == null || voucherList.isEmpty()) {
            return v;
        }
        if(appliedAmount <= 0l){
            return voucherList.get(0);
        }
        v = pickFirstVoucher(voucherList);
        if (v == null) {
            v = getFirstVoucher();
        }
        return v;
    }

    public void setSelectedVoucher(Voucher voucher) {
        this.selectedVoucher = voucher;
    }

    public void scrollToFirst() {
        Voucher v = getFirstVoucher();
        scrollToSelected(v);
    }

    /**
     * Finds the row with indexOf, which uses equals, and moves the list there with setSelection.
     */
    private void scrollToSelected(Voucher voucher) {
        int location = this.voucherList.indexOf(voucher);
        this.listView.setSelection(location);
    }


    /**
     * The window is built once, at the anchor width of that first call. Outside touches close it
     * because it is both focusable and outside-touchable. Its dismiss listener forwards
     * selectedVoucher on every close, whatever caused it.
     */
    private void showPopup() {
        if (!popupCreated) {
            popupWindow = new PopupWindow(this.listView, anchorView.getWidth(), -2);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(context.getResources()
                    .getDrawable(ResourceHelper.getDrawableId(context, "bdp_bg_gray_f5f5f5")));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                @Override
                public void onDismiss() {
                    if(modelListener != null){
                        modelListener.onSelected(selectedVoucher);
                    }
                }
            });
            popupCreated = true;
        }
        // Before API 24 the popup is shown as a drop-down raised by 56 dp over the anchor. On API
        // 24 and later it is placed at the anchor's on-screen position.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(anchorView, 0, -(DeviceInfoUtil.dipToPx(context, 56f)));
        }else{
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
        }
    }

    private void initListView() {
        this.listView = new ListView(context);
        // 竖屏使用实线分割线，横屏使用虚线分割线
        if (DeviceInfoUtil.getOrientation(context) == 0) {
            listView.setDivider(context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "bdp_horizontal_line")));
        }else{
            // Only the dotted-divider branch switches to a software layer and sets a 3 dp divider
            // height.
            listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            listView.setDivider(context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "bdp_paycenter_view_dotted_line2")));
            listView.setDividerHeight(DeviceInfoUtil.dipToPx(context, 3f));

        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(voucherList == null){
                    return;
                }
                if (voucherList.isEmpty()) {
                    return;
                }
                // The voucher is recorded and the texts refreshed before dismiss, so the dismiss
                // listener sees the clicked voucher.
                selectedVoucher = voucherList.get(position);
                updateAmountText();
                popupWindow.dismiss();
            }
        });
        adapter = new VoucherAdapter();
        listView.setAdapter(adapter);
    }

    private void updateAmountText(){
        String text;
        // The format string depends on voucher type, and each variant receives the voucher amount.
        if(selectedVoucher.getType() == Voucher.VoucherType.Balance_Voucher){
            text = context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_balance_voucher"), selectedVoucher.getAmount());
        }else{
            text = context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_voucher"), selectedVoucher.getAmount());
        }
        String expireTime = context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_voucher_expire"), selectedVoucher.getExpireDate());
        // Tested on the voucher's expire date rather than on the formatted string.
        if(!TextUtils.isEmpty(selectedVoucher.getExpireDate())){
            amountText.setText(text);
            expireText.setText(expireTime);
        }else{
            amountText.setText(text);
            expireText.setText("");
        }
    }

    private class VoucherAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return voucherList.size();
        }

        @Override
        public Voucher getItem(int position) {
            return voucherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the ViewHolder pattern. New rows cache their child views in the tag, and every
            // field is set below so recycled rows show no leftover text or check state.
            ViewHolder holder = null;
            if (convertView == null)
            {
                // 横屏使用横屏布局
                if(DeviceInfoUtil.getOrientation(context) == 1){
                    convertView = LayoutInflater.from(context)
                            .inflate(ResourceHelper.getLayoutId(context, "bdp_paycenter_view_voucher_item_lands"), null);
                }else{
                    convertView = LayoutInflater.from(context)
                            .inflate(ResourceHelper.getLayoutId(context, "bdp_paycenter_view_voucher_item"), null);
                }
                holder = new ViewHolder();
                holder.nameText = (TextView)convertView.findViewById(ResourceHelper.getId(context, "bdp_pay_voucher_name"));
                holder.expireText = (TextView)convertView.findViewById(ResourceHelper.getId(context, "bdp_pay_voucher_expire"));
                holder.checkBox = (CheckBox)convertView.findViewById(ResourceHelper.getId(context, "bdp_voucher_check"));
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            Voucher item = voucherList.get(position);
            if(item.getType() == Voucher.VoucherType.Balance_Voucher){
                holder.nameText.setText(context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_balance_voucher"), item.getAmount()));
            }else{
                holder.nameText.setText(context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_voucher"), item.getAmount()));
            }
            if(!TextUtils.isEmpty(item.getExpireDate())){
                holder.expireText.setText(context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_voucher_expire"), item.getExpireDate()));
            }else{
                holder.expireText.setText("");
            }
            // Uses reference equality, so only the held selection instance is checked.
            // getSelectedVoucher may initialise the default selection as a side effect.
            if(item == getSelectedVoucher()){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

    }

    private class ViewHolder{
        TextView nameText;
        TextView expireText;
        CheckBox checkBox;
    }

    public void setOnVoucherModelListener(OnVoucherModelListener listener){
        this.modelListener = listener;
    }
}
