/*
 * Holds what the cashier shows beside its pay list: an action type, a PayMode as action info, and
 * a list of announcement messages.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * The announcements and promotion of the cashier.
 */
public class AnnounceResult {

    private int actionType;
    private com.baidu.platformsdk.pay.model.PayMode actionInfo;
    private java.util.List<AnnounceMessage> activities;

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setActionInfo(com.baidu.platformsdk.pay.model.PayMode actionInfo) {
        this.actionInfo = actionInfo;
    }

    public com.baidu.platformsdk.pay.model.PayMode getActionInfo() {
        return actionInfo;
    }

    /**
     * The list is kept by reference as given, and stays null until setActivities runs.
     */
    public void setActivities(java.util.List<AnnounceMessage> activities) {
        this.activities = activities;
    }

    public java.util.List<AnnounceMessage> getActivities() {
        return activities;
    }
}
