package com.baidu.platformsdk.pay.coder;

import java.util.List;

/**
 * One page of the consume order history.
 */
public class ConsumeOrderPage {

    public final List<ConsumeOrder> orders;
    public final int totalPage;

    public ConsumeOrderPage(List<ConsumeOrder> orders, int totalPage) {
        this.orders = orders;
        this.totalPage = totalPage;
    }
}
