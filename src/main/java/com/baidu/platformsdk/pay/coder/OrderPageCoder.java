/*
 * Requests one page of order history and parses the reply into a list of order objects together
 * with the total page count. create is the entry point: it fixes protocol id 302 and AES
 * encryption and stores the query values, which buildBody sends as given. tryRecover checks the
 * reply strictly, so one incomplete order rejects the whole page.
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

public class OrderPageCoder extends ProtocolCoder<BaiduBeanOrderPage> {

    private static final short protocolId = 302;

    private String accessToken;
    private String orderType;
    private String orderTime;
    private String pageSize;
    private String pageIndex;

    protected OrderPageCoder(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * begin is sent as OrderTime, size as PageSize and page as PageIndex. None of them is checked,
     * and JSONObject.put with a null value leaves that key out of the body.
     */
    public static OrderPageCoder create(Context context, String accessToken, String orderType,
                                        String begin, String size, String page) {

        OrderPageCoder coder = new OrderPageCoder(context, ProtocolConstants.payUrl, ProtocolContext.getDefault());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActId(protocolId);
        coder.accessToken = accessToken;
        coder.orderType = orderType;
        coder.orderTime = begin;
        coder.pageSize = size;
        coder.pageIndex = page;
        return coder;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", accessToken);
        jsonObject.put("OrderType", orderType);
        jsonObject.put("OrderTime", orderTime);
        jsonObject.put("PageSize", pageSize);
        jsonObject.put("PageIndex", pageIndex);
        return jsonObject;
    }

    /**
     * Only a zero result code is parsed; other codes return true without setting pair.second.
     * TotalPage and OrderList must both be present, otherwise pair.first names the missing field
     * and false is returned.
     */
    @Override
    protected boolean tryRecover(ProtocolContext context, int resultCode,
                                 MutablePair<String, BaiduBeanOrderPage> pair, JSONObject res) {

        if (resultCode == 0) {
            Number totalPageNumber = JsonUtil.getNumber(res, "TotalPage");
            if (totalPageNumber == null) {
                pair.first = absentMessage("TotalPage");
                return false;
            }
            // A fractional TotalPage is truncated, so 3.7 becomes 3.
            int totalPage = totalPageNumber.intValue();

            //取出OrderList部分并转换为JsonArray
            JSONArray jsonArray = JsonUtil.getJSONArray(res, "OrderList");
            if (jsonArray == null) {
                pair.first = absentMessage("OrderList");
                return false;
            }

            List<BaiduBeanOrder> orderList = new ArrayList<BaiduBeanOrder>();
            // An empty OrderList is valid and yields a page with no orders but the reported total.
            if (jsonArray.length() > 0) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An entry that is not a JSON object throws JSONException, which is
                        // reported below as a format error for OrderList.
                        JSONObject object = jsonArray.getJSONObject(i);

                        //OrderType
                        Number orderTypeNumber =  JsonUtil.getNumber(object, "OrderType");
                        // OrderType, OrderSerial, Amount, StartDateTime and Channel are each
                        // required. The first missing one stops the parse and drops any orders
                        // already collected.
                        if (orderTypeNumber == null) {
                            pair.first = absentMessage("OrderType");
                            return false;
                        }
                        int orderType = orderTypeNumber.intValue();

                        //OrderSerial
                        String orderSerial = JsonUtil.getString(object, "OrderSerial");
                        if (TextUtils.isEmpty(orderSerial)) {
                            pair.first = absentMessage("OrderSerial");
                            return false;
                        }

                        //Amount
                        String amount = JsonUtil.getString(object, "Amount");
                        if (TextUtils.isEmpty(amount)) {
                            pair.first = absentMessage("Amount");
                            return false;
                        }

                        //Time
                        String dateTime = JsonUtil.getString(object, "StartDateTime");
                        if (TextUtils.isEmpty(dateTime)) {
                            pair.first = absentMessage("StartDateTime");
                            return false;
                        }

                        //Channel
                        String channel = JsonUtil.getString(object, "Channel");
                        if (TextUtils.isEmpty(channel)) {
                            pair.first = absentMessage("Channel");
                            return false;
                        }

                        // OrderMoney and ItemName are optional; they are passed through unchecked
                        // as the last two constructor arguments.
                        String product = JsonUtil.getString(object, "OrderMoney");
                        String order = JsonUtil.getString(object, "ItemName");

                        BaiduBeanOrder beanOrder = new BaiduBeanOrder(orderType, orderSerial, amount, dateTime, channel, product, order);
                        orderList.add(beanOrder);
                    }
                } catch (JSONException e) {
                    pair.first = formatMessage("OrderList");
                    return false;
                }
            }

            BaiduBeanOrderPage page = new BaiduBeanOrderPage(orderList, totalPage);
            pair.second = page;
        }

        return true;
    }

    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(ProtocolConstants.payUrl)) {
            return ProtocolConstants.payUrl;
        } else {
            return super.getUrl();
        }
    }
}
