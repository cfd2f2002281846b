package com.baidu.platformsdk.pay.cashier.activity.config;

/**
 * An activity of the cached activity config: its id, whether it expired, its time window and
 * the promotion it carries.
 */
public class ActivityItem {

    private String activityId;
    private boolean expired;
    private String beginTime;
    private String endTime;
    private String activityInfo;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setActivityInfo(String activityInfo) {
        this.activityInfo = activityInfo;
    }
}
