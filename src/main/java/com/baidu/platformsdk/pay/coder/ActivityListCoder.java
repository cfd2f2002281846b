/*
 * Requests the activity list for a user's access token from the pay URL and turns a successful
 * reply into an ActivityListResult. The create factory sets AES encryption, action id 374 and the
 * token, and buildBody sends that token as the single AccessToken field. When a reply arrives,
 * tryRecover reads the ActivityList array and the ActivityInfo object and hands the built result
 * back through reason.second.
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

public class ActivityListCoder extends ProtocolCoder<ActivityListResult> {
    /**
     * Set only by create and read only by buildBody.
     */
    private String accessToken;

    /**
     * 创建ActivityListCoder对象
     *
     * @param accessToken
     * @return
     */
    public static ActivityListCoder create(Context context, String accessToken) {
        ActivityListCoder coder = new ActivityListCoder(context, ProtocolConstants.PAY_URL,
                ProtocolContext.create());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActId((short) 374);
        coder.accessToken = accessToken;

        return coder;
    }

    private ActivityListCoder(Context context, String resourceUrl, ProtocolContext protoContext) {
        super(context, resourceUrl, protoContext);
    }

    @Override
    protected String getUrl() {
        // Uses the pay URL constant when it is non-empty and falls back to the base class URL
        // otherwise.
        String url = ProtocolConstants.PAY_URL;

        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return super.getUrl();
        }
    }

    @Override
    protected JSONObject buildBody(ProtocolContext pContext) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("AccessToken", accessToken);

        return json;
    }

    @Override
    protected boolean tryRecover(ProtocolContext pContext, int result,
                                 MutablePair<String, ActivityListResult> reason, JSONObject response) {
        // Only a zero result is parsed, and any other result leaves reason unchanged. The method
        // returns true in every case because no reply field is mandatory here.
        if (result == 0) {
            ActivityListResult activityResult = new ActivityListResult();
            JSONArray activityList = JsonUtil.getJsonArray(response, "ActivityList");

            // Without an ActivityList array the result's activity list stays null rather than
            // becoming an empty list.
            if (activityList != null) {
                List<ActivityItem> activities = new ArrayList<ActivityItem>();

                for (int index = 0; index < activityList.length(); index++) {
                    // Elements that are not objects are skipped without an error, and so are
                    // objects with an empty ActivityId. An array of three entries where one lacks
                    // an id therefore yields two items.
                    JSONObject activityInfo = activityList.optJSONObject(index);

                    if (activityInfo != null) {
                        String activityId = JsonUtil.getString(activityInfo, "ActivityId");

                        if (!TextUtils.isEmpty(activityId)) {
                            String activityMsg = JsonUtil.getString(activityInfo, "ActivityMsg");
                            String activityUrl = JsonUtil.getString(activityInfo, "ActivityUrl");
                            ActivityItem activity = new ActivityItem();
                            activity.setActivityId(activityId);
                            activity.setActivityMsg(activityMsg);
                            activity.setActivityUrl(activityUrl);
                            activities.add(activity);
                        }
                    }
                }

                activityResult.setActivities(activities);
            }

            // ActivityInfo is parsed whether or not the activity array was present.
            activityResult.parseActivityInfo(JsonUtil.getJsonObject(response, "ActivityInfo"));
            reason.second = activityResult;
        }

        return true;
    }
}
