/*
 * Builds the amount-selection screen: a row of preset amounts in a flow layout plus a free-entry
 * field, wired to a PayCreditViewController that supplies presets, limits and texts and receives
 * the chosen amount. onPrepareContent fetches the presets that fillContent turns into one
 * clickable label each, and onContentAttached wires the pay and support-bank buttons. A text
 * watcher keeps the flow layout selection in step with the typed amount. The pay button checks a
 * typed amount against three limits before handing it on. On rotation the selection and field text
 * are handed to the listener and the new views are refilled from it.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

public class CreditAmountViewController  extends PayContentViewController{

	/**
	 * The same object is passed to super as the content host; this typed reference reaches its
	 * amount-specific methods.
	 */
	private PayCreditViewController amountListener;
	/**
	 * 其他金额
	 */
	private EditText otherAmountEdit;
	/**
	 * 流布局，用于放置金额指示按钮
	 */
	private BDPFlowLayout amountFlowLayout;
	/**
	 * Passed to showPayDialog. Set only by setSelectedIndex, and 0 until then.
	 */
	private int selectedIndex;
	/**
	 * 支持银行按钮
	 */
	private Button supportBankButton;
	/**
	 * 支付按钮
	 */
	private Button payButton;
	/**
	 * 提示金额数据
	 */
	private TextView outMoneyTip;
	/**
	 * 竖屏模式才用到
	 */
	private TextView outMoneyTipPortrait;
	private LinearLayout outMoneyLayout;
	/**
	 * Preset amount strings; their order matches the order in which labels are added to
	 * amountFlowLayout.
	 */
	private String[] presetAmounts;
	
	public CreditAmountViewController(ViewControllerManager manager,
			PayCreditViewController listener) {
		super(manager, listener);
		amountListener = listener;
	}
	
	@Override
	protected void fillExtraContent(ViewGroup parent, LinearLayout subTitle) {
		supportBankButton = (Button)parent.findViewById(
				ResourceHelper.getId(activity, "btn_support_bank"));
	}
	
	@Override
	protected void fillContent(ViewGroup parent) {
		otherAmountEdit = (EditText)parent.findViewById(
	                ResourceHelper.getId(activity, "bdp_paycenter_et_othermoney"));
		amountFlowLayout = (BDPFlowLayout)parent.findViewById(
	                ResourceHelper.getId(activity, "bdp_paycenter_layout_line_feed_panel"));
			payButton = (Button)parent.findViewById(ResourceHelper.getId(
	                activity, "bdp_paycenter_btn_pay"));
			
		TextView tipText = (TextView)parent.findViewById(ResourceHelper.getId(
	                activity, "bdp_paycenter_tv_tip_select_content"));
		tipText.setText(amountListener.getExchangeRatioText());
		
        otherAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int arg1,
                    int arg2, int arg3) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	// An empty field passes index 0 to setViewClickBg, the same as the initial state
            	// after the presets are added.
            	if(TextUtils.isEmpty(s.toString().trim())){
		    	    amountFlowLayout.setViewClickBg(0);
            	}else{
	        		// A leading zero is stripped by setting the text again, which reruns this
	        		// watcher. "05" becomes "5" and then goes through indexOfMoney, while "0"
	        		// becomes empty and takes the branch above. Several leading zeros are removed
	        		// one per pass.
	        		if(s.toString().startsWith("0")){
	        			otherAmountEdit.setText(s.toString()
	        			.subSequence(1,s.toString().length()));
	        		}else{
	        			try {
	        			    // The parsed value goes to indexOfMoney, and the resulting index to
	        			    // setViewClickBg. Text that Float.parseFloat rejects, such as ".",
	        			    // clears the field and shows the invalid-amount dialog.
	        			    float money = Float.parseFloat(s.toString());
	        			    amountFlowLayout.setViewClickBg(amountListener.indexOfMoney(money));
						} catch (Exception e) {
			        		otherAmountEdit.setText("");
							PayDialogs.showInvalidAmount(activity);
						}  
	        		}     			
            	}
            }
        });
        
        // presetAmounts is assigned in onPrepareContent and must be non-null here. With no presets the
        // flow layout is hidden.
        if(presetAmounts.length > 0){
	        // Each preset becomes an inflated TextView, labelled by formatting the preset string
	        // into the money-unit resource string.
	        for (int i = 0; i < presetAmounts.length; i++) {
	        	TextView textView = (TextView) inflater.inflate(
	        			ResourceHelper.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
	        	textView.setText(String.format(
	        			ResUtil.getString(activity, "bdp_paycenter_pay_money_unit"),
	        			presetAmounts[i]));
	        	textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        amountFlowLayout.setViewClickBg(v);
            	        // Clicking a preset copies its amount into the field only when something
            	        // is already typed, which also reruns the watcher. With an empty field,
            	        // the selection alone decides the amount at pay time.
            	        if(!TextUtils.isEmpty(otherAmountEdit.getText()
            	                .toString())){
            	            otherAmountEdit.setText(presetAmounts[
            	              amountFlowLayout.getSelectIndex()]);
            	        }
                    }
                });
	        	amountFlowLayout.addView(textView);
	        }
	        // The selection starts at index 0, matching the empty-field state.
	        amountFlowLayout.setViewClickBg(0);
        }else{
        	amountFlowLayout.setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void onContentAttached() {
		supportBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    // Opens the pay dialog with selectedIndex, not with the preset chosen in the flow
			    // layout.
			    doMoreClickLimit(view);
				amountListener.showPayDialog(selectedIndex);
			}
		});
		
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    doMoreClickLimit(view);
				String otherPayPrice = otherAmountEdit.getText().toString().trim();
				// A typed amount takes priority over the selected preset. Only a typed amount goes
				// through checkAmountLimit; with no presets an empty field is an invalid amount.
				if(!TextUtils.isEmpty(otherPayPrice) || presetAmounts.length == 0){
					try {
						// Example with presets "10" and "50": an empty field uses the preset at
						// getSelectIndex through getMoneyValue, while "30" is parsed and checked
						// here. With no presets and an empty field, parseFloat throws and the
						// invalid-amount dialog appears.
						float otherPrice = Float.parseFloat(otherPayPrice);
						// setPayMoneyByValue is skipped when a limit fails; checkAmountLimit has
						// already shown the message.
						if (checkAmountLimit(otherPrice))
							amountListener.setPayMoneyByValue(otherPrice);
					} catch (Exception e) {
						otherAmountEdit.setText("");
						PayDialogs.showInvalidAmount(activity);
					}
				} else{
					amountListener.setPayMoney(amountListener.getMoneyValue(
							amountFlowLayout.getSelectIndex()));
				}
			}
		});
	}
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	/**
	 * Checks run in a fixed order: the PayAmountUtils limit, then the listener's maximum, then its
	 * minimum. The first failure shows its own message and returns false, so a value above both
	 * upper limits reports only the PayAmountUtils one.
	 */
	private boolean checkAmountLimit(float price) {
	    //确认金额是否超过上限
	    boolean exceedsUpper = PayAmountUtils.exceedsLimit(price);
	    if (exceedsUpper) {
            PayDialogs.showTip(activity, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
	    }
	    //是否超过自定义的上限
        if (amountListener.isOverMax(price)) {
            String max = amountListener.getMaxMoneyText();
            Toast.makeText(activity, String.format(
                    ResUtil.getString(activity, "bdp_paycenter_pay_upper_limit_tips1"),max),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        
        //是否低于最小限制的金额
        if (amountListener.isUnderMin(price)) {
            String min = amountListener.getMinMoneyText();
            Toast.makeText(activity, String.format(
                        ResUtil.getString(activity, "bdp_paycenter_pay_lower_limit_tips1"), min),
                                Toast.LENGTH_SHORT).show();
            return false;
        }
	    return true;
	}
	
	@Override
	protected void onPrepareContent() {
		// Supplies the array read by fillContent and by the pay button.
		presetAmounts = amountListener.getMoneyOptions();
	}
	
	/**
	 * Returns the maximum amount text that bindViews formats into the hidden out-money tips.
	 */
	protected String setUpViews() {
		return amountListener.getMaxMoneyText();
	}
	
	@Override
	protected void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		// Setting the text fires the watcher, which can change the flow layout selection before
		// the next line sets it from getPayMode.
		otherAmountEdit.setText(amountListener.getPayModeName());
		amountFlowLayout.setViewClickBg(amountListener.getPayMode());
	}

	@Override
	protected void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();
		// Hands the selected preset index and the raw field text to the listener before the old
		// views go away.
		amountListener.setPayMode(amountFlowLayout.getSelectIndex(),
		        otherAmountEdit.getText().toString());
	}

    @Override
    protected int getLandscapeLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void bindViews(ViewGroup parent) {
        // Both tips are filled with the maximum amount text but start hidden. Landscape also hides
        // the out-money layout and the card-manage button of the landscape body layout, which
        // CreditBindViewController uses as well.
        if (isLandscape()) {
            outMoneyTip = (TextView)parent.findViewById(ResourceHelper.getId(
                    activity, "txt_layout_land_out_money_tip"));
            outMoneyLayout = (LinearLayout)parent.findViewById(ResourceHelper.getId(
                    activity, "bdp_paycenter_layout_out_money"));
            outMoneyTip.setText(activity.getString(ResourceHelper.getStringId(activity,
                    "bdp_paycenter_pay_big_tips"), setUpViews()));
            outMoneyTip.setVisibility(View.GONE);
            outMoneyLayout.setVisibility(View.GONE);
            parent.findViewById(
                    ResourceHelper.getId(
                            activity,
                            "btn_layout_land_card_manage")).setVisibility(
                    View.GONE);
        } else {
            outMoneyTipPortrait = (TextView) parent.findViewById(ResourceHelper
                    .getId(activity, "bdp_paycenter_tv_out_money_tip"));
            outMoneyTipPortrait.setText(activity.getString(ResourceHelper.getStringId(
                    activity, "bdp_paycenter_pay_big_tips"),
                    setUpViews()));
            outMoneyTipPortrait.setVisibility(View.GONE);
        }
    }
}
