/*
 * Holds one cashier activity as an id, a message and a link.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * An activity of the cashier.
 */
public class ActivityItem {

    private String activityId;
    private String activityMsg;
    private String activityUrl;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * Message and link have setters only; just the id can be read back here.
     */
    public void setActivityMsg(String activityMsg) {
        this.activityMsg = activityMsg;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
}
