/*
 * Shows a list of Kudian entries in a PopupWindow attached to a caller-supplied anchor view, keeps
 * track of the chosen entry, and writes it into two caller-supplied TextViews. The constructor
 * builds the ListView and adapter. The popup itself is created on the first refreshKudians call,
 * so setKudians (with a non-empty list) and bindViews must run before it. A row click stores the
 * selection, rewrites the amount and expiry texts, then dismisses the popup. The popup's dismiss
 * listener then passes the current selection to the registered OnKudianModelListener. kudianList,
 * selectedKudian and appliedAmount are shared by the click handler, the adapter and the
 * default-selection logic.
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
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.utils.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class KudianListView {
    private Context context;

    private ListView listView;
    private boolean popupCreated;
    private PopupWindow popupWindow;
    private List<Kudian> kudianList = new ArrayList<Kudian>();

    private KudianAdapter adapter;
    private Kudian selectedKudian;

    private View anchorView;
    private TextView amountText;
    private TextView expireText;

    private OnKudianModelListener modelListener;

    /**
     * Cap set once in the constructor. setKudians compares it against the first entry's amount
     * after PayAmountUtils.yuanToCents conversion.
     */
    private long amountLimit;
    /**
     * Chosen in setKudians. findDefaultKudian only checks whether it is above zero.
     */
    private long appliedAmount;

    /**
     * Stores the anchor and the two target TextViews, then fills them from the current selection.
     * updateAmountText reads selectedKudian directly rather than through getSelectedKudian, so a
     * selection must already exist. An existing popup is re-anchored to the new view at that
     * view's current width; -2 is ViewGroup.LayoutParams.WRAP_CONTENT for the height.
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

    public interface OnKudianModelListener {
        void onSelected(Kudian kudian);
    }

    /**
     * Builds the ListView and adapter right away; no popup exists until the first refreshKudians
     * call.
     */
    public KudianListView(Context context, long l) {
        this.context = context;
        amountLimit = l;
        initListView();
    }

    /**
     * A null or empty list leaves both the stored list and appliedAmount unchanged. Otherwise the
     * list is replaced and appliedAmount is picked from the first entry. For example, with
     * amountLimit 5000, a converted first amount of 6000 gives appliedAmount 5000, while 3000
     * gives the passed amount. The adapter is not notified here; refreshKudians does that.
     */
    public void setKudians(List<Kudian> kudians, long amount) {
        if (kudians != null) {
            if (kudians.isEmpty()) {
                return;
            }
            kudianList.clear();
            kudianList.addAll(kudians);
            long val = PayAmountUtils.yuanToCents(getFirstKudian().getAmount());
            if(val >= amountLimit){
                appliedAmount = amountLimit;
            }else{
                appliedAmount = amount;
            }
        }
    }

    /**
     * Does nothing unless setKudians has already stored a non-empty list. Otherwise it swaps in
     * the new entries, redraws the rows, shows the popup (creating it on first use) and scrolls to
     * the current selection.
     */
    public void refreshKudians(List<Kudian> kudians) {
        if(kudianList == null){
            return;
        }
        if (kudianList.isEmpty()) {
            return;
        }
        kudianList.clear();
        kudianList.addAll(kudians);
        adapter.notifyDataSetChanged();
        showPopup();
        scrollToSelected(selectedKudian);
    }

    /**
     * Returns false until showPopup has created the window.
     */
    public boolean isPopupShowing(){
        if(popupWindow != null){
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Re-anchors an open popup after a 300 ms delay posted on the anchor, using the anchor's width
     * when the delay ends. A closed or never-created popup is left alone.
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
     * Requires showPopup to have run, since popupWindow is null before then. Dismissing fires the
     * dismiss listener, which reports the selection.
     */
    public void dismissPopup(){
        popupWindow.dismiss();
    }

    /**
     * Fills selectedKudian from findDefaultKudian on first read and keeps it afterwards, so a
     * later setKudians does not replace an existing choice. Returns null while the list is empty.
     */
    public Kudian getSelectedKudian() {
        if (selectedKudian == null) {
            selectedKudian = findDefaultKudian();
        }
        return selectedKudian;
    }

    private Kudian getFirstKudian() {
        return this.kudianList.get(0);
    }

    private Kudian pickFirstKudian(List<Kudian> kudians) {
        return kudians.get(0);
    }

    /**
     * Returns null for an empty list. The appliedAmount <= 0 branch and the pickFirstKudian branch
     * both read index 0, so a non-empty list yields whatever is stored there.
     */
    private Kudian findDefaultKudian() {
        Kudian uc = null;
        if (kudianList == null || kudianList.isEmpty()) {
            return uc;
        }
        if(appliedAmount <= 0l){
            return kudianList.get(0);
        }
        uc = pickFirstKudian(kudianList);
        if (uc == null) {
            uc = getFirstKudian();
        }
        return uc;
    }

    public void setSelectedKudian(Kudian kudian) {
        this.selectedKudian = kudian;
    }

    public void scrollToFirst() {
        Kudian kudian = getFirstKudian();
        scrollToSelected(kudian);
    }

    /**
     * indexOf matches entries by equals; setSelection then positions the list at that row.
     */
    private void scrollToSelected(Kudian kudian) {
        int location = this.kudianList.indexOf(kudian);
        this.listView.setSelection(location);
    }


    /**
     * The window is created once, at the anchor's width at that moment. setOutsideTouchable
     * together with setFocusable lets a touch outside close it. Every dismissal, from a row click
     * or otherwise, reports selectedKudian to the listener.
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
                        modelListener.onSelected(selectedKudian);
                    }
                }
            });
            popupCreated = true;
        }
        // Below API 24 the popup drops down from the anchor, shifted up by 56 dp. From API 24 it
        // is placed at the anchor's top-left screen coordinates.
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
            // The software layer and the 3 dp divider height apply only to the dotted-divider
            // branch.
            listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            listView.setDivider(context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "bdp_paycenter_view_dotted_line2")));
            listView.setDividerHeight(DeviceInfoUtil.dipToPx(context, 3f));

        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(kudianList == null){
                    return;
                }
                if (kudianList.isEmpty()) {
                    return;
                }
                // The selection is stored and the bound TextViews updated before dismiss, so the
                // dismiss listener reports the row just clicked.
                selectedKudian = kudianList.get(position);
                updateAmountText();
                popupWindow.dismiss();
            }
        });
        adapter = new KudianAdapter();
        listView.setAdapter(adapter);
    }

    private void updateAmountText(){
        String text;
        // Picks the balance or regular format string by entry type; both are filled with the
        // entry's amount.
        if(selectedKudian.getType() == Kudian.KudianType.Balance_Kudian){
            text = context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_balance_kudian"), selectedKudian.getAmount());
        }else{
            text = context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_kudian"), selectedKudian.getAmount());
        }
        String expireTime = context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_voucher_expire"), selectedKudian.getExpireDate());
        // The check is made on the raw expire date, not on the formatted string.
        if(!TextUtils.isEmpty(selectedKudian.getExpireDate())){
            amountText.setText(text);
            expireText.setText(expireTime);
        }else{
            amountText.setText(text);
            expireText.setText("");
        }
    }

    private class KudianAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return kudianList.size();
        }

        @Override
        public Kudian getItem(int position) {
            return kudianList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A fresh view caches its three child views in a ViewHolder tag,
            // and every field is rewritten below so a reused row keeps no stale text or check
            // state.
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
            Kudian item = kudianList.get(position);
            if(item.getType() == Kudian.KudianType.Balance_Kudian){
                holder.nameText.setText(context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_balance_kudian"), item.getAmount()));
            }else{
                holder.nameText.setText(context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_use_kudian"), item.getAmount()));
            }
            if(!TextUtils.isEmpty(item.getExpireDate())){
                holder.expireText.setText(context.getString(ResourceHelper.getStringId(context, "bdp_paycenter_voucher_expire"), item.getExpireDate()));
            }else{
                holder.expireText.setText("");
            }
            // Compares by identity, so only the exact instance held as the selection is checked.
            // Calling getSelectedKudian here can also set the default selection as a side effect.
            if(item == getSelectedKudian()){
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

    public void setOnKudianModelListener(OnKudianModelListener listener){
        this.modelListener = listener;
    }
}
