package com.baidu.platformsdk.pay.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The promotion ("ActionInfo") a payment uses: a JSON object of keys that vouchers, Kudian and
 * activities add to, sent as its text.
 */
public class PayMode {

    private final JSONObject info;

    public PayMode() {
        this(new JSONObject());
    }

    private PayMode(JSONObject info) {
        this.info = info;
    }

    /**
     * Adds the other's keys to this one; the other's value wins on the same key.
     */
    public PayMode merge(PayMode other) {
        if (other != null) {
            Iterator<String> keys = other.info.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    info.put(key, other.info.get(key));
                } catch (JSONException e) {
                    // a key just read is always there
                }
            }
        }
        return this;
    }

    /**
     * A JSON text gives its object; any other text is kept under "ActionInfo".
     */
    public static PayMode parse(String actionInfo) {
        if (actionInfo == null) {
            return new PayMode();
        }
        try {
            return new PayMode(new JSONObject(actionInfo));
        } catch (JSONException e) {
            PayMode mode = new PayMode();
            try {
                mode.info.put("ActionInfo", actionInfo);
            } catch (JSONException ignored) {
            }
            return mode;
        }
    }

    public static PayMode parseVoucherActionInfo(String actionInfo) {
        return parse(actionInfo);
    }

    public static PayMode parseKudianActionInfo(String actionInfo) {
        return parse(actionInfo);
    }

    public static PayMode fromJson(JSONObject json) {
        return json == null ? new PayMode() : parse(json.toString());
    }

    @Override
    public String toString() {
        return info.length() == 0 ? "" : info.toString();
    }
}
