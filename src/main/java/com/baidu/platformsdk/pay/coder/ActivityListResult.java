/*
 * Holds the parsed activity items and the PayMode built from the ActivityInfo object;
 * ActivityListCoder fills it and callers read it back.
 */
package com.baidu.platformsdk.pay.coder;

import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.PayMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityListResult {
    private List<ActivityItem> activities;
    private PayMode activityInfo;

    public List<ActivityItem> getActivities() {
        return activities;
    }

    public void setActivities(List<ActivityItem> activities) {
        this.activities = activities;
    }

    /**
     * Returns null when the list is null or empty. Otherwise it returns a new list with only the
     * items that have a non-empty ActivityId, so ids "7" and "" give one item, and a list of only
     * blank ids gives an empty, non-null list.
     */
    public List<ActivityItem> getNonEmptyActivities() {
        List<ActivityItem> dest = null;
        if (activities != null) {
            if (activities.isEmpty()) {
                return null;
            } else {
                dest = new ArrayList<ActivityItem>();

                for (ActivityItem item : activities) {
                    if (!TextUtils.isEmpty(item.getActivityId())) {
                        dest.add(item);
                    }
                }
            }
        }

        return dest;
    }

    public PayMode getActivityInfo() {
        return activityInfo;
    }

    public void parseActivityInfo(JSONObject json) {
        activityInfo = PayMode.fromJson(json);
    }
}
