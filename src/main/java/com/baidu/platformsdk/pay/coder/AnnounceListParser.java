/*
 * Parses an AnnounceList JSON array into announcement items, then filters them by a timestamp into
 * display messages. parse is the only way to get an instance, and it is all-or-nothing: it returns
 * null when the array is absent or any entry is malformed. getActiveAnnounces can then be called
 * any number of times, with different timestamps, against the same parsed list.
 */
package com.baidu.platformsdk.pay.coder;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceListParser {

    private List<AnnounceItem> announces;

    private AnnounceListParser() {
        //不可通过new创建
    }

    /**
     * Any entry that is not a JSON object, or that lacks AnnounceId, Content, BeginTime or
     * EndTime, discards the whole list and returns null. LinkUrl is optional, and optString yields
     * an empty string when it is absent. An empty array gives an instance with no items.
     */
    public static AnnounceListParser parse(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("AnnounceList");
        if (jsonArray == null) {
            return null;
        }

        List<AnnounceItem> announces = new ArrayList<AnnounceItem>();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                String annouceId = json.optString("AnnounceId");
                if (TextUtils.isEmpty(annouceId)) {
                    return null;
                }
                String contentStr = json.optString("Content");
                if (TextUtils.isEmpty(contentStr)) {
                    return null;
                }
                String linkUrl = json.optString("LinkUrl");
                String beginStr = json.optString("BeginTime");
                if (TextUtils.isEmpty(beginStr)) {
                    return null;
                }
                String endStr = json.optString("EndTime");
                if (TextUtils.isEmpty(endStr)) {
                    return null;
                }
                // Times that don't match the pattern parse to 0, and the item is still kept.
                long begin = parseTime(beginStr);
                long end = parseTime(endStr);

                AnnounceItem announce = new AnnounceItem();
                announce.setAnnounceId(annouceId);
                announce.setContent(contentStr);
                announce.setLinkUrl(linkUrl);
                announce.setBeginTime(begin);
                announce.setEndTime(end);

                announces.add(announce);
            } catch (JSONException e) {
                return null;
            }
        }

        AnnounceListParser instance = new AnnounceListParser();
        instance.setAnnounces(announces);
        return instance;
    }

    @SuppressLint("SimpleDateFormat")
    private static long parseTime(String dateTimeStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        try {
            time = format.parse(dateTimeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Both bounds are inclusive: an item running from 1000 to 2000 is active at timestamps 1000
     * and 2000. Only the content and link are copied into each message.
     */
    public List<AnnounceMessage> getActiveAnnounces(long timeStamp) {
        List<AnnounceMessage> actives = new ArrayList<AnnounceMessage>(2);
        if (this.announces == null) {
            return actives;
        }

        for (int i = 0; i < this.announces.size(); i++) {
            AnnounceItem item = this.announces.get(i);
            if (item.getBeginTime() <= timeStamp && item.getEndTime() >= timeStamp) {
                AnnounceMessage message = new AnnounceMessage();
                message.setContent(item.getContent());
                message.setLinkUrl(item.getLinkUrl());

                actives.add(message);
            }
        }

        return actives;
    }

    private void setAnnounces(List<AnnounceItem> announces) {
        this.announces = announces;
    }
}
