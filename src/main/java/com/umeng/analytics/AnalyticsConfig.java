package com.umeng.analytics;

import android.content.Context;

/**
 * Settings of the analytics client. The app key and the collector URL come from
 * res/values/telemetry.xml; a test may point the collector elsewhere.
 */
public class AnalyticsConfig {
    public static boolean CATCH_EXCEPTION = true;
    public static int sLatentWindow = 0;
    public static String sCollectorUrl = null;

    public static String getAppkey(Context context) {
        return string(context, "analytics_appkey");
    }

    public static String getChannel(Context context) {
        return string(context, "analytics_channel");
    }

    public static String getCollectorUrl(Context context) {
        return sCollectorUrl != null ? sCollectorUrl : string(context, "analytics_collector_url");
    }

    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
