/*
 * Supplies the pay channel list from a JSON config cached on the device, goes to the server when
 * no cache exists, and refreshes that cache on request. Both public calls wrap their work in a
 * Runnable passed to the inherited sync. The save and load helpers choose the cache file name from
 * ProtocolConstants.cloudMode in the same way, so they read and write the same file, and the
 * stored version is kept through AccountUtils.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.ConfigLoader;
import com.baidu.platformsdk.pay.coder.ChannelIdCoder;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.utils.AccountUtils;

import java.util.List;

import org.json.JSONObject;

public class PayChannelConfigLoader extends ConfigLoader {

	private static final String LOCAL_CONFIG_NAME = "bdp_pay";
	private static final String CLOUD_CONFIG_NAME = "bdp_pay_cloud";
	
	protected int getLocalVersion(Context context) {
		String storedVersion = AccountUtils.getPayConfigVersion(context);
		try {
			// Any unreadable stored value, such as null or "abc", makes parseInt throw and is read
			// as version 0.
			return Integer.parseInt(storedVersion);
		} catch (Exception e) {
			return 0;
		}
	}

	protected void saveLocalVersion(Context context, String version) {
		AccountUtils.savePayConfigVersion(context, version);
	}

	public void updateConfig(Context context,
			String version) {
		sync(new UpdateRunnable(context, version));
	}

	public void loadChannels(Context context, ICallback<List<PayChannel>> callback) {
		sync(new LoadRunnable(context, callback));
	}

	private class UpdateRunnable implements Runnable {

		private String version;
		private Context context;
		
		UpdateRunnable(Context context, String version) {
			this.version = version;
			this.context = context;
		}

		@Override
		public void run() {
			fetchConfig();
		}

		private void fetchConfig() {
			ChannelIdCoder personalRequest = ChannelIdCoder.getChannelId(context);
			
			ProtocolClient.getInstance().sendRequest(personalRequest, new ICallback<JSONObject>() {
				@Override
				public void onCallback(int code,
						String msg, JSONObject response) {
					// A failed or empty reply is dropped with no retry, leaving the cached file
					// and version as they were.
					if (code != 0 || response == null) {
						return;
					}

					// The new version is recorded only if the file was written, so a failed write
					// keeps the old version.
					if (saveConfigJson(context, response)) {
						saveLocalVersion(context, version);
					}
				}
			});
		}
	}


	private class LoadRunnable implements Runnable {

		private ICallback<List<PayChannel>> callback;
		private Context context;
		
		LoadRunnable(Context context, ICallback<List<PayChannel>> callback) {
			this.callback = callback;
			this.context = context;
		}

		@Override
		public void run() {
			JSONObject configJson = loadConfigJson(context);
			if (configJson == null) {
				// With no cached file the version is reset to "0" before fetching, so it no longer
				// claims a config that is not there.
				saveLocalVersion(context, "0");
				fetchRemote();
				return;
			}

			parseAndDeliver(configJson);
		}

		private void fetchRemote() {
			ChannelIdCoder request = ChannelIdCoder.getChannelId(context);
			ProtocolClient.getInstance().sendRequest(request, new ICallback<JSONObject>() {
				@Override
				public void onCallback(int code,
						String msg, JSONObject response) {
					if (code == 0 && response != null) {
						// The save result is ignored, so the fetched channels are still delivered
						// even when caching fails.
						saveConfigJson(context, response);
						parseAndDeliver(response);
					} else {
						// Failure is reported as Integer.MIN_VALUE with a null list, while success
						// uses code 0.
						callback.onCallback(Integer.MIN_VALUE, null, null);
					}
				}
			});
		}

		private void parseAndDeliver(JSONObject configJson) {
			PayChannelParser parser = new PayChannelParser();
			List<PayChannel> channels = parser.parseChannels(context, configJson);
			callback.onCallback(0, null, channels);
		}
	}

	private static boolean saveConfigJson(Context context, JSONObject configJson) {
		return saveUpdateJSONFile(context, configJson,
				ProtocolConstants.cloudMode ? CLOUD_CONFIG_NAME
						: LOCAL_CONFIG_NAME);
	}

	private static JSONObject loadConfigJson(Context context) {
		return loadUpdateJSONFile(context,
				ProtocolConstants.cloudMode ? CLOUD_CONFIG_NAME
						: LOCAL_CONFIG_NAME);
	}
}
