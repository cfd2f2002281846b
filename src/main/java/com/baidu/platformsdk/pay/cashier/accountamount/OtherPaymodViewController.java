/*
 * Shows vouchers in a ListView inside an inflated layout, with the ListView's height fixed to the
 * total height of all its rows. The constructor inflates the layout, takes the voucher list from
 * the dispatcher, attaches the adapter and fixes the list height. setVouchers later refills that
 * same list, notifies the adapter and re-measures. The selection lives in selectedVoucher and
 * defaults to the first entry the first time the adapter or getSelectedVoucher reads it.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginDKViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.utils.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class OtherPaymodViewController implements View.OnClickListener {
    private Context context;
    private View rootView;
    private ListView voucherListView;

    private List<Voucher> voucherList = new ArrayList<Voucher>();
    private VoucherAdapter adapter;

    private Voucher selectedVoucher;
    private long appliedAmount;

    private ViewController controller;
    private AccountAmountPayViewDispatcher dispatcher;
    private long threshold;

    /**
     * The controller must already return a usable context from getContext, since initView runs
     * immediately.
     */
    public OtherPaymodViewController(ViewController viewController,
            AccountAmountPayViewDispatcher dispatcher) {
        super();
        this.controller = viewController;
        this.dispatcher = dispatcher;
        initView();
    }

    private void initView() {
        context = controller.getContext();

        rootView = LayoutInflater.from(context)
                .inflate(ResourceHelper.getLayoutId(context, "bdp_controller_voucher_list"), null);
        voucherListView = (ListView) rootView.findViewById(ResourceHelper.getId(context, "bdp_lv_vocher"));

        // Replaces the initial empty ArrayList with the dispatcher's list by reference, so
        // setVouchers clears and refills that same object.
        voucherList = dispatcher.getVoucherList();
        adapter = new VoucherAdapter();
        voucherListView.setAdapter(adapter);
        // Runs after the adapter is attached because fixListHeight reads the adapter from the
        // ListView and returns early if there is none.
        fixListHeight(voucherListView);

        setupListeners();
    }

    private void setupListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    private void releaseResources() {

    }

    private void refreshControllerAdapter() {
        if (controller instanceof LoginDKViewController) {
            ((LoginDKViewController) controller).refreshAdapter();
        }
    }

    /**
     * 获取代金券列表视图
     * 
     * @return 代金券列表视图
     */
    public View getView2() {
        // initView already ran in the constructor, so this only rebuilds when rootView is still
        // null.
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    /**
     * Fills the selection on first read and keeps it afterwards. Returns null while the list is
     * empty.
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
     * appliedAmount is not assigned in this class, so it keeps its default of 0 and the early
     * branch returns index 0. The later branch also reads index 0.
     */
    private Voucher findDefaultVoucher() {
        Voucher v = null;
        if (voucherList == null || voucherList.isEmpty()) {
            return v;
        }
        if (appliedAmount <= 0l) {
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

    /**
     * A null or empty list is ignored. fixListHeight is re-run here, so the height fits the new
     * rows.
     */
    public void setVouchers(List<Voucher> vouchers) {
        if (vouchers != null) {
            if (vouchers.isEmpty()) {
                return;
            }
            voucherList.clear();
            voucherList.addAll(vouchers);
            adapter.notifyDataSetChanged();
            fixListHeight(voucherListView);
        }
    }

    /**
     * Measures each row with a 0 (unspecified) measure spec, sums the heights, and adds one
     * divider per gap between rows. For example, 3 rows of 100 px with a 2 px divider give 300 + 2
     * × 2 = 304 px; an empty adapter gives 0. The ListView must already have layout params, which
     * it gets from the inflated layout.
     */
    public void fixListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing a null convertView makes the adapter inflate a fresh row used only for
            // measuring.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // 所有子项的总高度加上分割线的总高度得到ListView的总高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private class VoucherAdapter extends BaseAdapter {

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
            ViewHolder holder = null;
            if (convertView == null) {
                // Both orientation branches inflate the same layout.
                if (DeviceInfoUtil.getOrientation(context) == 1) {
                    convertView = LayoutInflater.from(context).inflate(
                            ResourceHelper.getLayoutId(context, "bdp_paycenter_view_voucher_item_new"),
                            null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(
                            ResourceHelper.getLayoutId(context, "bdp_paycenter_view_voucher_item_new"),
                            null);
                }
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context, "bdp_pay_voucher_name"));
                holder.expireText = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context, "bdp_pay_voucher_expire"));
                holder.checkBox = (CheckBox) convertView
                        .findViewById(ResourceHelper.getId(context, "bdp_voucher_check"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Voucher item = voucherList.get(position);
            if (item.getType() == Voucher.VoucherType.Balance_Voucher) {
                // Both voucher types show the raw amount through String.valueOf, with no format
                // string.
                holder.nameText.setText(String.valueOf(item.getAmount()));
            } else {
                holder.nameText.setText(String.valueOf(item.getAmount()));
            }
            if (!TextUtils.isEmpty(item.getExpireDate())) {
                holder.expireText.setText(context.getString(
                        ResourceHelper.getStringId(context, "bdp_paycenter_voucher_expire"), item.getExpireDate()));
            }
            // Checks only the exact selected instance. Reading getSelectedVoucher here may set the
            // default selection.
            if (item == getSelectedVoucher()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

    }

    private class ViewHolder {
        TextView nameText;
        TextView expireText;
        CheckBox checkBox;
    }

}
