/*
 * Shows the vouchers a payment can use as a tappable list and keeps the chosen one in step with
 * the dispatcher. The constructor inflates the layout, takes the voucher list from
 * AccountAmountPayViewDispatcher and attaches VoucherAdapter, which draws each row as selected,
 * disabled or normal. A tap toggles the selection, pushes it to the dispatcher through
 * setSelectedVoucher and asks the OnChangeViewListener to go back to the cashier view.
 * ensureSelectedVoucher picks a default once, using the dispatcher's usage flags and the two gaps
 * it reports.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginDKViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.cashier.PaymodeBodyViewController.OnChangeViewListener;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.coder.Voucher.VoucherType;
import com.baidu.platformsdk.utils.DeviceInfoUtil;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券列表界面控制类
 */
public class VoucherViewController implements OnClickListener {

	/**
	 * 本类对应的布局（填充后）
	 */
	private View rootView;

    /**
     * Taken from the controller in initView; the adapter later uses it for inflation, resource ids
     * and strings.
     */
    private Context context;
    
	private ViewController controller;

	private AccountAmountPayViewDispatcher dispatcher;

	private OnChangeViewListener changeViewListener;
	
	/**
	 * initView replaces this empty list with the dispatcher's own list, so the adapter, the click
	 * handler and chooseDefaultVoucher all index into that shared object.
	 */
	private List<Voucher> vouchers = new ArrayList<Voucher>();
	
	/**
	 * Local copy of the selection; setSelectedVoucher writes it and the dispatcher's copy
	 * together.
	 */
	private Voucher selectedVoucher;
	
	private VoucherAdapter adapter;
	
	private ListView listView ;
	
	private LinearLayout emptyView;
	
	private long totalAmount,pendingAmount;

	/**
	 * initView runs at once, so the dispatcher must already be able to return its voucher list
	 * when this controller is built.
	 */
	public VoucherViewController(ViewController controller,
			AccountAmountPayViewDispatcher dispatcher,
			OnChangeViewListener changeViewListener) {
		this.controller = controller;
		this.dispatcher = dispatcher;
		this.changeViewListener = changeViewListener ;
		initView();
	}

	
	/**
	 * Each call inflates a new root view, list and adapter, so views obtained from an earlier call
	 * stop being updated by this controller.
	 */
	private void initView(){
	    context = this.controller.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView =  inflater.inflate(ResourceHelper.getLayoutId(context,"bdp_controller_voucher_list"),null);
		 
		listView = (ListView)rootView.findViewById(ResourceHelper.getId(context,"bdp_lv_vocher"));
		vouchers = dispatcher.getVoucherList();
			
		adapter = new VoucherAdapter(); 
		listView.setAdapter(adapter);		
		
		emptyView = (LinearLayout)rootView.findViewById(ResourceHelper.getId(context,"bdp_vocher_package_nothing")) ;
		// Empty-state visibility is decided here and refreshed by setVouchers.
		emptyView.setVisibility(vouchers.isEmpty()?View.VISIBLE:View.GONE);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(vouchers == null || vouchers.isEmpty())
				{
					return ;
				}
				
				// The adapter adds no headers and uses the position as the id, so the tapped
				// position is a direct index into vouchers.
				Voucher voucher = vouchers.get(position); 
				if ("1".equals(voucher.getDisabledFlag()))//不可用
				{
					return ;
				}
				
				// The match uses the dispatcher's selection and equals, while row styling compares
				// the local field by identity.
				Voucher currentSelectedVoucher = dispatcher.getSelectedVoucher(); 
				if (currentSelectedVoucher != null && currentSelectedVoucher.equals(voucher))
				{
					// Tapping the voucher that is already chosen clears the choice, and the
					// cashier view is then opened with no voucher.
					setSelectedVoucher(null);
					adapter.notifyDataSetChanged();
					
					if (changeViewListener != null)
					{
						changeViewListener.gotoCashierView(null, null);
					}
				}
				else
				{
					setSelectedVoucher(voucher);
					adapter.notifyDataSetChanged();
					
					if (changeViewListener != null)
					{
						changeViewListener.gotoCashierView(getSelectedVoucher(), null);
					}
				}

			}
		});
		
		afterInit();
	}

	/**
	 * 初始化完成之后
	 */
	private void afterInit() {
	}

	private void releaseResources() {
	}
	
	private void refreshLoginAdapter()
	{
		// This has an effect only when the owning controller is a LoginDKViewController.
		if(controller instanceof  LoginDKViewController)
		{
			((LoginDKViewController)controller).refreshAdapter() ;
		}
	}
	/**
	 * 获得填充后本自定义view对应的View.
	 * 
	 * @return 填充后本自定义view对应的View
	 */
	public View getContentView() {
		// initView runs again here, so each call returns a freshly inflated view; selectedVoucher
		// is kept across calls.
		initView();

		return this.rootView;
	}

	@Override
	public void onClick(View v) {
		
	}

	public Voucher getSelectedVoucher() {
		return selectedVoucher;
	}

	public Voucher ensureSelectedVoucher()
	{
		// The default is chosen only while nothing is selected; it is also pushed to the
		// dispatcher when it comes out null.
		if (selectedVoucher == null)
		{
			selectedVoucher = chooseDefaultVoucher() ;
			setSelectedVoucher(selectedVoucher);
		}
		
		return selectedVoucher ;
	}
	
	/**
	 * 默认选择代金券规则：
	 * 如果既使用百度币又使用代金券，则比较两者差额后决定选择哪一张
	 */
	private Voucher chooseDefaultVoucher() {
		// Returns null for a missing or empty list. Otherwise it returns the first voucher, the
		// second voucher or null, depending on the dispatcher's bean and voucher flags.
		Voucher selectedVoucher = null ;
		
		if(vouchers == null || vouchers.isEmpty())
		{
			return selectedVoucher ;
		}
		// Without beans, the first voucher is used unless its disabled flag is "1", in which case
		// nothing is preselected.
		if(!dispatcher.isBeanUsed())
		{
			//默认选中第一个，如果第一个标记不可用则不选中
			selectedVoucher = pickFirst(vouchers);
			if (selectedVoucher == null)
			{
				return getFirstVoucher();
			}
			else if(selectedVoucher.getDisabledFlag().equals("1"))
			{
				return null ;
			}
			else
			{
				return selectedVoucher;
			}
		}
		else
		{
			if (dispatcher.isBeanUsed() && dispatcher.isVoucherUsed())
			{
				// With beans and a voucher both in use, the second voucher is the candidate; the
				// first voucher is the fallback when there is no second one or when the second is
				// disabled.
				selectedVoucher = vouchers.size() > 1 ? vouchers.get(1) : null;
				
				if(selectedVoucher == null)
				{
					return getFirstVoucher() ;
				}
				
				if(selectedVoucher.getDisabledFlag().equals("1"))
				{
					return getFirstVoucher() ;
				}
				// The candidate is passed to applyVoucher to get its gap, which is then weighed
				// against the current balance gap.
				long currentBeanGap = dispatcher.getBalanceGap();//百度币差额
				long currentVoucherGap = dispatcher.applyVoucher(selectedVoucher);//代金券差额
				// When both gaps are non-negative, the smaller gap loses: a bean gap of 5 against
				// a voucher gap of 10 gives the first voucher, and 10 against 5 gives the
				// candidate.
				if (currentBeanGap >= 0 && currentVoucherGap >= 0)
				{
					if (currentBeanGap < currentVoucherGap)
					{
						return getFirstVoucher();
					}
					else
					{
						return selectedVoucher;
					}
				}
				else if (currentBeanGap >= 0 && currentVoucherGap < 0)
				{
					if (currentBeanGap == 0)
					{
						return getFirstVoucher();
					}
					else
					{
						return selectedVoucher;
					}
					
				}
				else if (currentBeanGap < 0 && currentVoucherGap >= 0 )
				{
					// Only an exact zero voucher gap keeps the candidate; a positive one falls
					// back to the first voucher.
					if (currentVoucherGap == 0)
					{
						return selectedVoucher;
					}
					else
					{
						return getFirstVoucher();
					}
				}
				else
				{
					// When both gaps are negative, a bean gap of -3 against a voucher gap of -8
					// gives the first voucher, while -8 against -3 falls through and returns the
					// candidate.
					if (currentBeanGap > currentVoucherGap)
					{
						return getFirstVoucher();
					}
				}
				
			}
			else if(dispatcher.isBeanUsed())
			{
				return getFirstVoucher() ;
			}
		}
		
		// This is reached with the candidate from the both-negative case, or with null when
		// neither usage branch matches.
		return selectedVoucher;
	}
	
	private Voucher pickFirst(List<Voucher> vouchers) {
		return vouchers.get(0);
	}
	
	private Voucher getFirstVoucher()
	{
		return vouchers.get(0) ;
	}

	/**
	 * Every selection change goes through here, so the dispatcher always sees the same voucher as
	 * this view.
	 */
	public void setSelectedVoucher(Voucher selectedVoucher) {
		this.selectedVoucher = selectedVoucher;
		dispatcher.setSelectedVoucher(this.selectedVoucher) ;
	}

	/**
	 * Null or empty input is ignored, so this call can only hide the empty view and never clears
	 * the list. The new items are copied into the list obtained in initView, so the adapter keeps
	 * its reference.
	 */
	public void setVouchers(List<Voucher> vouchers) {
		if(vouchers != null && !vouchers.isEmpty())
		{
			this.vouchers.clear() ;
			this.vouchers.addAll(vouchers) ;
			adapter.notifyDataSetChanged() ;
			emptyView.setVisibility(this.vouchers.isEmpty()?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * 应用显示时，将选中项定位到选中的代金券处
	 */
	public void scrollToSelected()
	{
		if (selectedVoucher != null)
		{
			// The index is found with equals. The adapter is set again before setSelection so that
			// the list is rebuilt before it jumps to that row.
			int index = vouchers.indexOf(selectedVoucher);
			listView.setAdapter(adapter);
			listView.setSelection(index);
		}
	}
	
	/**
	 * 设置listview的高度
	 * @param listView
	 */  
	public void fitListViewHeight(ListView listView) {  
	
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {  
	        return;  
	    }  
	
	    int totalHeight = 0;  
	    // Each row is built and measured with an unspecified size spec, and the heights are
	    // summed.
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	
	        View listItem = listAdapter.getView(i, null, listView);  
	        listItem.measure(0, 0); // 计算子项View 的宽高  
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	    }
	    
	    LayoutParams params = listView.getLayoutParams();  
	    int height = listView.getDividerHeight();
	    
	    // Dividers sit only between rows: three rows of 100 px with a 2 px divider give 300 + 2 ×
	    // 2 = 304 px. An empty adapter gives 0.
	    params.height = totalHeight+ Math.max(listAdapter.getCount() - 1, 0)*height;
	    listView.setLayoutParams(params);  
	}
	
	/**
	 * Reads the shared vouchers list directly. The view tag stores a ViewHolder, so recycled rows
	 * skip the findViewById lookups.
	 */
	private class VoucherAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return vouchers.size() ;
		}

		@Override
		public Voucher getItem(int position) {
			return vouchers.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			LayoutInflater inflater = null;
			if( convertView == null ){
                // Both screen types inflate the same item layout.
                if( DeviceInfoUtil.getScreenType(context) == 1 ) //判断屏幕类型
                {
                    inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(ResourceHelper.getLayoutId(context,"bdp_paycenter_view_voucher_item_new"),null);
                }
                else
                {
                    inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(ResourceHelper.getLayoutId(context,"bdp_paycenter_view_voucher_item_new"),null);
                }
                	
				holder = new ViewHolder();
				
				holder.nameText = (TextView)convertView.findViewById(ResourceHelper.getId(context,"bdp_pay_voucher_name"));
				holder.expireText= (TextView)convertView.findViewById(ResourceHelper.getId(context,"bdp_pay_voucher_expire"));
                holder.checkBox = (CheckBox)convertView.findViewById(ResourceHelper.getId(context,"bdp_voucher_check"));
				holder.backgroundLayout = (RelativeLayout)convertView.findViewById(ResourceHelper.getId(context,"rl_voucher_bg"));
				holder.infoLayout = (RelativeLayout)convertView.findViewById(ResourceHelper.getId(context,"bdp_rr_voucher_info"));
				
				holder.titleText =(TextView)convertView.findViewById(ResourceHelper.getId(context,"bdp_pay_voucher_title"));
                holder.yuanText= (TextView)convertView.findViewById(ResourceHelper.getId(context,"bdp_pay_voucher_yuan"));
                holder.descText = (TextView)convertView.findViewById(ResourceHelper.getId(context,"bdp_pay_voucher_des"));
                holder.expireEndText= (TextView)convertView.findViewById(ResourceHelper.getId(context,"bdp_pay_voucher_expire_end"));
                holder.diffConditionText = (TextView)convertView.findViewById(ResourceHelper.getId(context,"bdp_pay_voucher_diffConditionMoney"));
                
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Voucher voucher = vouchers.get(position) ;
			
			// Both branches of the condition pick nameText, so the amount goes into nameText for
			// every voucher type.
			TextView titleText = voucher.getType()== VoucherType.Balance_Voucher ? holder.nameText:holder.nameText;
			titleText.setText(String.valueOf(voucher.getAmount()));

	         //标题
			VoucherType voucherType = voucher.getType();
			String name = voucher.getName();
			// Baidu coin vouchers get a fixed title. Other named vouchers get a prefix chosen by
			// category, with a separate prefix for category "15", and unnamed vouchers get an
			// empty title.
			if(voucherType == VoucherType.Baidu_coin_Voucher)
			{
			    holder.titleText.setText(ResUtil.getString(context,"bdp_paycenter_baidu_balance_card"));
			}
			else if(!TextUtils.isEmpty(name))
			{
			    // 区分库点
                if("15".equals(voucher.getCategory()))
                {
                    holder.titleText.setText(ResUtil.getString(context,"bdp_paycenter_str_kudian")+name);
                }
                else
                {
                    holder.titleText.setText(ResUtil.getString(context,"bdp_paycenter_str_voucher")+name);
                }

			}
			else
			{
			    holder.titleText.setText("");
			}

			// 描述
			if(!TextUtils.isEmpty(voucher.getDescription()) && voucherType != VoucherType.Baidu_coin_Voucher)
			{
			    holder.descText.setVisibility(View.VISIBLE);
			    holder.descText.setText(voucher.getDescription());
			}
			else
			{
			    holder.descText.setVisibility(View.GONE);
			}
			
            // 过期时间
			if(!TextUtils.isEmpty(voucher.getExpireTime()) && voucherType != VoucherType.Baidu_coin_Voucher)
            {
			    holder.expireText.setVisibility(View.VISIBLE);
			    holder.expireText.setText(context.getString(ResourceHelper.getStringId(context,"bdp_paycenter_voucher_expire"),voucher.getExpireTime()));
            }
            else
            {
                holder.expireText.setVisibility(View.GONE);
            }
			
			//过期标记
			if("0".equals(voucher.getExpireEndFlag()) || voucherType == VoucherType.Baidu_coin_Voucher)
            {
                holder.expireEndText.setVisibility(View.GONE);
            }
            else if("1".equals(voucher.getExpireEndFlag()))
            {
                holder.expireEndText.setVisibility(View.VISIBLE);
            }

            //满额券
            String voucherMoney = voucher.getDiffConditionMoney();
            // The threshold text appears only for a non-empty amount other than "0" on vouchers
            // that are not Baidu coin vouchers.
            if (!TextUtils.isEmpty(voucherMoney) && !voucherMoney.equals("0") && voucherType != VoucherType.Baidu_coin_Voucher)
            {
                holder.diffConditionText.setVisibility(View.VISIBLE);
                holder.diffConditionText.setText(String.format(ResUtil.getString(context,"bdp_paycenter_diffconditionmoney"),voucherMoney));
            }
            else
            {
                holder.diffConditionText.setVisibility(View.GONE);
            }
			
            
			// 设置背景图片、文字颜色及状态
			if (voucher == getSelectedVoucher()) {
			    holder.backgroundLayout.setBackgroundResource(ResourceHelper.getDrawableId(context,"bdp_bg_round_voucher_selected"));
			    holder.infoLayout.setBackgroundResource(ResourceHelper.getDrawableId(context,"bdp_bg_round_voucher_half"));
				holder.nameText.setTextColor(Color.parseColor("#ff9249"));
				holder.yuanText.setTextColor(Color.parseColor("#ff9249"));

				holder.checkBox.setChecked(true);				
			}
			// 不可用状态
			else if("1".equals(voucher.getDisabledFlag()) && voucherType != VoucherType.Baidu_coin_Voucher)
			{
			    holder.backgroundLayout.setBackgroundResource(ResourceHelper.getDrawableId(context,"bdp_bg_round_voucher_unenable"));
			    holder.infoLayout.setBackgroundResource(ResourceHelper.getDrawableId(context,"bdp_bg_round_voucher_half_unenable"));
				holder.nameText.setTextColor(Color.parseColor("#999999"));
				holder.yuanText.setTextColor(Color.parseColor("#999999"));
				holder.checkBox.setChecked(false);
			}
			else
			{
			    holder.backgroundLayout.setBackgroundResource(ResourceHelper.getDrawableId(context,"bdp_bg_round_voucher"));
			    holder.infoLayout.setBackgroundResource(ResourceHelper.getDrawableId(context,"bdp_bg_round_voucher_half"));
				holder.nameText.setTextColor(Color.parseColor("#ff9249"));
				holder.yuanText.setTextColor(Color.parseColor("#ff9249"));

				holder.checkBox.setChecked(false);
			}
			
			return convertView; 
		}
		 

	}
	
	 /**
	  * Holds the row's child views so that a recycled convertView can be rebound without looking
	  * them up again.
	  */
	 private class ViewHolder
     {
		TextView nameText;
		TextView expireText;
        TextView titleText;
        TextView yuanText;
        TextView descText;
        TextView expireEndText;
        TextView diffConditionText;
		CheckBox checkBox;
		RelativeLayout backgroundLayout;
		RelativeLayout infoLayout;
     }
	
}
