/*
 * Requests one page of the user's order list, filtered by order type and time range, and builds a
 * ConsumeOrderPage from the reply. The factory stores the token, filter and paging values,
 * buildBody sends them, and tryRecover checks every order before it builds the page. A single bad
 * order makes the whole page fail, with the name of the field at fault in result.first.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *订单列表接口
 */
public class ConsumeOrderCoder extends ProtocolCoder<ConsumeOrderPage> {
	
	private static final short PROTOCOL_TYPE = 0x12f;
	
	//token
	private String accessToken;	
	//订单分类
	private String orderType;
	//查询订单时间区间
	private String orderTime;
	//每页查询条数
	private int pageSize;
	//页码
	private int pageIndex;
	
	
	protected ConsumeOrderCoder(Context context, String url,
			ProtocolContext mProtocolContext) {
		super(context, url, mProtocolContext);
	}
	
	public static ConsumeOrderCoder create(Context context, String accessToken, String orderType,String orderTime,int pageSize, int pageIndex){
		ConsumeOrderCoder coder = new ConsumeOrderCoder(context, ProtocolConstants.payUrl, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(PROTOCOL_TYPE);
		coder.accessToken = accessToken;
		coder.orderType = orderType;
		coder.orderTime = orderTime;
		coder.pageSize = pageSize;
		coder.pageIndex = pageIndex;
		return coder;
	}
	

	@Override
	protected JSONObject buildBody(ProtocolContext mProtocolContext)
			throws JSONException {
		JSONObject json = new JSONObject();
		// org.json drops a key when its value is null, so a null token, type or time is left out
		// of the body.
		json.put("AccessToken", accessToken);
		json.put("OrderType", orderType);
		json.put("OrderTime", orderTime);
		json.put("PageSize", pageSize);
		json.put("PageIndex", pageIndex);
		return json;
	}

	@Override
	protected boolean tryRecover(ProtocolContext mProtocolContext,
			int resultCode, MutablePair<String, ConsumeOrderPage> result,
			JSONObject json) {
		
		if(resultCode==0){
			// TotalPage must be present before the list is read at all.
			Number totalPage = JsonUtil.getNumber(json, "TotalPage");
			if(totalPage == null){
				result.first = absentMessage("TotalPage");
				return false;
			}else{
				JSONArray jarray = JsonUtil.getJSONArray(json, "OrderList");
				// OrderList must exist, but it may be empty, which gives a page with no orders.
				if(jarray!=null){
					List<ConsumeOrder> orderList = new ArrayList <ConsumeOrder>();
					if(jarray.length()>0){
						for(int i=0;i<jarray.length();i++){
							try {
								// getJSONObject throws when an element is not an object, and that
								// is reported as a format error on OrderList.
								JSONObject obj = jarray.getJSONObject(i);
								String appName =JsonUtil.getString(obj,"AppName");
								// All nine fields must be non-empty, and they are checked in this
								// order, so only the first missing one is named.
								if(TextUtils.isEmpty(appName)){
									result.first = absentMessage("AppName");
									return false;
								}
								String orderType =JsonUtil.getString(obj,"OrderType");
								if(TextUtils.isEmpty(orderType)){
									result.first = absentMessage("OrderType");
									return false;
								}
								String cashOrderSerial =JsonUtil.getString(obj,"CashOrderSerial");
								if(TextUtils.isEmpty(cashOrderSerial)){
									result.first = absentMessage("CashOrderSerial");
									return false;
								}
								String itemName =JsonUtil.getString(obj,"ItemName");
								if(TextUtils.isEmpty(itemName)){
									result.first = absentMessage("ItemName");
									return false;
								}
								String amount =JsonUtil.getString(obj,"Amount");
								if(TextUtils.isEmpty(amount)){
									result.first = absentMessage("Amount");
									return false;
								}
								String startDateTime =JsonUtil.getString(obj,"StartDateTime");
								if(TextUtils.isEmpty(startDateTime)){
									result.first = absentMessage("StartDateTime");
									return false;
								}
								String orderStatus =JsonUtil.getString(obj,"OrderStatus");
								if(TextUtils.isEmpty(orderStatus)){
									result.first = absentMessage("OrderStatus");
									return false;
								}
								String stateMsg =JsonUtil.getString(obj,"StateMsg");
								if(TextUtils.isEmpty(stateMsg)){
									result.first = absentMessage("StateMsg");
									return false;
								}
								String payName = JsonUtil.getString(obj,"PayName");
								if(TextUtils.isEmpty(payName)){
									result.first = absentMessage("PayName");
									return false;
								}
								orderList.add(new ConsumeOrder(appName,orderType,cashOrderSerial,itemName,amount,startDateTime,orderStatus,stateMsg,payName));
							} catch (JSONException e) {
								result.first = formatMessage("OrderList");
								return false;
							}
						}
					}
					// intValue drops any fraction, so a TotalPage of 3.0 becomes 3.
					result.second = new ConsumeOrderPage(orderList, totalPage.intValue());
				}else{
					result.first = absentMessage("OrderList");
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected String getUrl() {
		if(!TextUtils.isEmpty(ProtocolConstants.payUrl)){
			return ProtocolConstants.payUrl;
		}
		return super.getUrl();
	}
}
