/*
 * Registers a listener with BDGameSDK that receives cloud-game actions. On CLOUD_LOGIN it copies
 * uid, ip, appid and accesstoken from the action's map into static fields of CloudGameConfig. The
 * single instance is created eagerly, and those fields get cloud-side values only after
 * initCloudGame has registered the listener. Logout and client IP updates are received but change
 * nothing.
 */
package com.baidu.platformsdk.account.cloudGame;

import android.content.Context;

import com.baidu.operationsdk.BDGameActionListener;
import com.baidu.operationsdk.BDGameSDK;
import com.baidu.operationsdk.commonlib.OperationAction;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.Map;

public class CloudGameManager {
	private static CloudGameManager instance = new CloudGameManager();
	
	public static CloudGameManager getInstance() {
		return instance;
	}
	
	public void initCloudGame(final Context context) {
		LogUtils.logMessage("BaiduPlatformSDK", "init cloud game");
		BDGameSDK.getInstance(context).listenerClient(new BDGameActionListener() {
            @Override
            public void processAction(OperationAction operationAction, Map<String, String> map) {
                switch (operationAction) {
                    case CLOUD_LOGIN:
                    	// Map.get returns null for a missing key, so an absent value overwrites
                    	// any earlier one with null.
                    	CloudGameConfig.uid = map.get("uid");
                    	CloudGameConfig.ip = map.get("ip");
                    	CloudGameConfig.appId = map.get("appid");
                    	CloudGameConfig.accessToken = map.get("accesstoken");
                    	// Logs only that a token arrived, not the token itself.
                    	LogUtils.logMessage("BaiduPlatformSDK", "cloud game accesstoken received");
                        break;

                    //退出登录回调事件：
                    case CLOUD_LOGOUT:
                        break;

                    case CLOUD_UPDATE_CLIENT_IP:
                        break;
                    default:
                        break;
                }
            }
        });
	}
}
