package com.baidu.platformsdk.pay.coder;

import java.util.List;

/**
 * One page of the Baidu-bean order history.
 */
public class BaiduBeanOrderPage {

    public final List<BaiduBeanOrder> orders;
    public final int totalPage;

    public BaiduBeanOrderPage(List<BaiduBeanOrder> orders, int totalPage) {
        this.orders = orders;
        this.totalPage = totalPage;
    }
}
