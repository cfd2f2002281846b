/*
 * Stores and reads the activity configuration as a JSON file named by CONFIG_FILE_NAME, using the
 * ConfigLoader file helpers, and hands each load to sync as a Runnable. loadLocal reads the file,
 * parses it into an ActivityConfig and passes that to the caller's callback.
 */
package com.baidu.platformsdk.pay.cashier.activity.config;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.ConfigLoader;
import com.baidu.platformsdk.pay.coder.AccessTokenProtocol;
import com.baidu.platformsdk.protocol.ProtocolClient;

import org.json.JSONObject;

public class ActivityConfigLoader extends ConfigLoader {
    private static final String CONFIG_FILE_NAME = "bdp_activity_config";

    public void updateFromServer(Context ctx) {
        sync(new LoadServerRunnable(ctx));
    }

    public void loadLocal(Context ctx, ICallback<ActivityConfig> callback) {
        sync(new LoadLocalRunnable(ctx, callback));
    }

    /**
     * Always reports status 0, even when the JSON holds no ActivityList; in that case
     * config.getActivities() returns null.
     */
    private void parseConfig(JSONObject json, Context ctx, ICallback<ActivityConfig> callback) {
        ActivityConfig config = new ActivityConfig();
        config.parse(json);
        callback.onCallback(0, null, config);
    }

    /**
     * Uses the same file name as readLocalJson, so a saved object is what the next local load
     * reads.
     */
    private boolean saveLocalJson(Context ctx, JSONObject json) {
        return saveUpdateJSONFile(ctx, json, CONFIG_FILE_NAME);
    }

    private JSONObject readLocalJson(Context ctx) {
        return loadUpdateJSONFile(ctx, CONFIG_FILE_NAME);
    }

    /**
     * Holds the caller's context and callback until sync runs it.
     */
    private class LoadLocalRunnable implements Runnable {
        private ICallback<ActivityConfig> callback;
        private Context context;

        LoadLocalRunnable(Context ctx, ICallback<ActivityConfig> callback) {
            this.callback = callback;
            this.context = ctx;
        }

        @Override
        public void run() {
            JSONObject json = readLocalJson(context);
            // A missing local file is not treated as an error: the callback gets status 0 with a
            // null config, so callers must check the config for null.
            if (json == null) {
                callback.onCallback(0, null, null);
                return;
            }

            parseConfig(json, context, callback);
        }
    }

    private class LoadServerRunnable implements Runnable {
        private Context context;

        LoadServerRunnable(Context ctx) {
            context = ctx;
        }


        @Override
        public void run() {
        }

        private void requestServerConfig() {
            String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
            AccessTokenProtocol protocol = AccessTokenProtocol.create(context, accessToken);
            ProtocolClient.getInstance().sendRequest(protocol, new ICallback<JSONObject>() {

                @Override
                public void onCallback(int statusCode, String msg,
                                       JSONObject extraData) {
                    if (statusCode != 0) {
                        return;
                    }

                    if (extraData == null) {
                        return;
                    }

                    saveLocalJson(context, extraData);
                }
            });
        }
    }

}
