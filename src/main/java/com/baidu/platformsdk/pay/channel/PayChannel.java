/*
 * A plain holder that the channel list loader fills through setters and that pages read through
 * getters, many of which return the same field under different names. Nothing here checks values
 * or derives one from another, except that null amount limits fall back to defaults.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

/**
 * A pay channel as the server's channel list gives it. A group ("AliPay", "QuickPay"...) holds
 * its sub-channels ("AliKuai", "TencentWap"...), which are PayChannels too: a sub-channel carries
 * the pay id and type sent with a request, its amount limits in cents, the seconds the result is
 * polled (QueryTime), a hint text, preset amounts and the info its group parser adds.
 */
public class PayChannel<T> {

    private String id;
    private String name;
    private String specialOfferDesc;
    /**
     * Read back only as getMarkType, which PayChannelResolver turns into the promotion mark; 0
     * means no mark.
     */
    private int actionType;
    private int order;
    /**
     * Sub-channels; null until setChannels is called.
     */
    private List<PayChannel<?>> channels;

    private String payId;
    private String payType;
    private long amountMin;
    /**
     * Defaults to Long.MAX_VALUE, so a channel without a given maximum has no upper bound.
     */
    private long amountMax = Long.MAX_VALUE;
    private int queryTime;
    private String hintText;
    private List<Long> amounts;
    private T info;
    private String parserName;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * getKey, getChannelName, getChannelType, getChannelCode and getGroupKey all return the same
     * id; getChannelId below returns the pay id instead.
     */
    public String getKey() {
        return id;
    }

    public String getChannelName() {
        return id;
    }

    public String getChannelType() {
        return id;
    }

    public String getChannelCode() {
        return id;
    }

    public String getChannelId() {
        return payId;
    }

    public String getGroupKey() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public String getTagLabel() {
        return name;
    }

    public void setSpecialOfferDesc(String specialOfferDesc) {
        this.specialOfferDesc = specialOfferDesc;
    }

    public String getSpecialOfferDesc() {
        return specialOfferDesc;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getMarkType() {
        return actionType;
    }

    public int getOrder() {
        return order;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setChannels(List channels) {
        this.channels = channels;
    }

    /** The sub-channels of a group (raw, so each caller reads them with its own info type). */
    @SuppressWarnings("rawtypes")
    public List getItems() {
        return channels;
    }

    @SuppressWarnings("rawtypes")
    public List getChannelItems() {
        return channels;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setAmountMin(Long amountMin) {
        // A null minimum becomes 0, so an absent value is never unboxed; e.g. null gives 0 and
        // 500L gives 500 cents.
        this.amountMin = amountMin == null ? 0 : amountMin;
    }

    public long getMinAmount() {
        return amountMin;
    }

    public long getLowerLimit() {
        return amountMin;
    }

    public void setAmountMax(Long amountMax) {
        // A null maximum restores the Long.MAX_VALUE no-limit default.
        this.amountMax = amountMax == null ? Long.MAX_VALUE : amountMax;
    }

    public long getMaxAmount() {
        return amountMax;
    }

    public long getUpperLimit() {
        return amountMax;
    }

    /**
     * getFeeAmount and getCount, like getUpperLimit, return the maximum amount.
     */
    public long getFeeAmount() {
        return amountMax;
    }

    public long getCount() {
        return amountMax;
    }

    public void setQueryTime(int queryTime) {
        this.queryTime = queryTime;
    }

    /**
     * Returns the polling seconds set by setQueryTime.
     */
    public int getTypeCode() {
        return queryTime;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getDescription() {
        return hintText;
    }

    public void setAmounts(List<Long> amounts) {
        this.amounts = amounts;
    }

    /**
     * getAmountList and getDefaultAmount return the same preset list, null until set.
     */
    public List<Long> getAmountList() {
        return amounts;
    }

    public List<Long> getDefaultAmount() {
        return amounts;
    }

    public void setInfo(T info) {
        this.info = info;
    }

    /**
     * The getters from here down to getLimitRules all return this same info object, typed by the
     * channel's type parameter.
     */
    public T getInfo() {
        return info;
    }

    public T getData() {
        return info;
    }

    public T getExtra() {
        return info;
    }

    public T getCardInfo() {
        return info;
    }

    public T getConfig() {
        return info;
    }

    public T getLimitRules() {
        return info;
    }

    public void setParserName(String parserName) {
        this.parserName = parserName;
    }
}
