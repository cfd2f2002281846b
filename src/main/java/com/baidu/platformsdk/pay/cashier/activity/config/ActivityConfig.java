/*
 * Turns a JSON object holding an "ActivityList" array into a list of ActivityItem entries, each
 * with an id, an expiry flag, begin and end times and an info text.
 */
package com.baidu.platformsdk.pay.cashier.activity.config;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityConfig {
   /**
    * Null until parse finds an ActivityList array; a parse without that array leaves the previous
    * value in place.
    */
   private List<ActivityItem> activities;

    public List<ActivityItem> getActivities() {
        return activities;
    }

    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        if (JSONObject.NULL.equals(jsonObject)) {
            return;
        }

        try {
            JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject, "ActivityList");
            if (jsonArray == null) {
                return;
            }
            // Each successful parse starts a fresh list that replaces any earlier result; an
            // exception partway through keeps the entries added so far.
            activities = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject activityObj = jsonArray.optJSONObject(i);
                String activityId = JsonUtil.getString(activityObj, "ActivityId");
                // Entries with a missing or empty ActivityId are skipped.
                if (TextUtils.isEmpty(activityId)) {
                    continue;
                }

                String isExpire = JsonUtil.getString(activityObj, "IsExpire");
                if (TextUtils.isEmpty(isExpire)) {
                    // 默认未过期
                    isExpire = "0";
                }
                String beginTime = JsonUtil.getString(activityObj, "BeginTime");
                String endTime = JsonUtil.getString(activityObj, "EndTime");
                ActivityItem item = new ActivityItem();
                item.setActivityId(activityId);
                // Only "0" means not expired; any other value, for example "1" or "false", marks
                // the item expired.
                if (isExpire.equals("0")) {
                    item.setExpired(false);
                } else {
                    item.setExpired(true);
                }
                item.setBeginTime(beginTime);
                item.setEndTime(endTime);
                item.setActivityInfo(JsonUtil.getString(activityObj, "ActivityInfo"));
                activities.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
