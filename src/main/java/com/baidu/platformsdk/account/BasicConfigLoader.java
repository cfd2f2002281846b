/*
 * Fetches the basic configuration and the announcement list, and serves each from a cached JSON
 * file while it is current or from the server otherwise. Each public getter wraps one config key
 * in a LoadConfigItemAction and runs it through a PreActionTask. When the action executes, it
 * reads the server's config version from ProtocolContext and hands that version to a LoadRunnable.
 * The runnable compares it with the version stored through AccountUtils, then either replays the
 * cached "bdp_basic" JSON or requests a new BasicConfig, saving it and recording its version.
 * Announcements use the "AnnounceTimeInterval" item to judge whether the stored fetch time is too
 * old, then request, save and filter them by server time, falling back to the cache on failure.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.ActionDispatcher;
import com.baidu.platformsdk.action.PreActionTask;
import com.baidu.platformsdk.pay.coder.AnnounceListParser;
import com.baidu.platformsdk.pay.coder.AnnounceMessage;
import com.baidu.platformsdk.pay.coder.AnnounceRequest;
import com.baidu.platformsdk.protocol.BasicConfig;
import com.baidu.platformsdk.protocol.BasicConfigRequest;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ServerClock;
import com.baidu.platformsdk.utils.AccountUtils;

import java.util.List;

import org.json.JSONObject;

public class BasicConfigLoader extends ConfigLoader {

	private static final String BASIC_CONFIG_FILE = "bdp_basic";
	private static final String ANNCOUNCEMENT_FILE = "bdp_announcement";

	/**
	 * Resolves a BasicConfig for one server version, trying the cache when the stored version
	 * matches and the network otherwise, and reports the outcome to the callback.
	 */
	private class LoadRunnable implements Runnable {
		private String serverVersion;
		private Context context;
		private ICallback<BasicConfig> callback;

		LoadRunnable(Context context, String serverVersion,
				ICallback<BasicConfig> callback) {
			this.serverVersion = serverVersion;
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void run() {
			// The stored text is parsed to an int and compared as its decimal form, e.g. a stored
			// "12" matches only a server version of exactly "12".
			int version = readUpdateConfigVersion(context);
			if (serverVersion.equals(String.valueOf(version))) {
				if (tryApplyBasicConfig()) {
					return;
				}
			}
			// Reached when the versions differ or when the cached file cannot be read.
			requestServerBasicConfig();
		}

		private boolean tryApplyBasicConfig() {
			return tryApplyUpdateBasicConfig();
		}

		private void requestServerBasicConfig() {
			BasicConfigRequest request = BasicConfigRequest.create(context);

			ProtocolClient.getInstance().request(request,
					new ICallback<BasicConfig>() {
						@Override
						public void onCallback(int status, String desc,
								BasicConfig basicConfig) {
							// Any non-zero status or a null body passes that status on with a null
							// config, and nothing is saved.
							if (status != 0 || basicConfig == null) {
								if (callback != null) {
									callback.onCallback(status, desc, null);
								}
								return;
							}

							// The version is recorded only after the file is written, so a failed
							// save leaves the old version and a later load requests again; the
							// callback still gets the new config either way.
							if (saveUpdateBasicConfigFile(context,
									basicConfig.getJson())) {
								setUpdateConfigVersion(context, serverVersion);
							}
							if (callback != null) {
								callback.onCallback(0, "",
										basicConfig);
							}
						}
					});

		}

		private boolean tryApplyUpdateBasicConfig() {
			JSONObject json = loadUpdateBasicConfigFile(context);
			if (json == null) {
				// A missing or unreadable cache resets the stored version to "0", so it stops
				// claiming a cached file that is not there.
				setUpdateConfigVersion(context, "0");
				return false;
			}

			if (callback != null) {
				callback.onCallback(0, "", new BasicConfig(json));
			}
			return true;
		}
	}

	/**
	 * Any parse failure, including a null value (Integer.parseInt throws on null), yields 0.
	 */
	protected int readUpdateConfigVersion(Context context) {
		String version = AccountUtils.getUpdateConfigVersion(context);
		int result = 0;
		try {
			result = Integer.parseInt(version);
		} catch (Exception e) {
		}
		return result;
	}

	protected void setUpdateConfigVersion(Context context, String version) {
		AccountUtils.setUpdateConfigVersion(context, version);
	}

	private void loadBasicConfig(Context context, String serverVersion,
			ICallback<BasicConfig> callback) {
		sync(new LoadRunnable(context, serverVersion, callback));
	}

	private static boolean saveUpdateBasicConfigFile(Context context,
			JSONObject json) {
		return ConfigLoader.saveUpdateJSONFile(context, json, BASIC_CONFIG_FILE);
	}

	private static JSONObject loadUpdateBasicConfigFile(Context context) {
		return ConfigLoader.loadUpdateJSONFile(context, BASIC_CONFIG_FILE);
	}

	/**
	 * Looks up one key of the basic config for a callback; a failed pre-action is forwarded as is,
	 * and execute does the lookup.
	 */
	private class LoadConfigItemAction extends ActionDispatcher {

		private String configItemKey;
		private ICallback<String> callback;

		public LoadConfigItemAction(Context context, String configItemKey,
				ICallback<String> callback) {
			super(context);

			this.configItemKey = configItemKey;
			this.callback = callback;
		}

		@Override
		protected void onPreActionFail(Context context, int status, String message) {
			if (callback != null) {
				callback.onCallback(status, message, null);
			}
		}

		@Override
		protected void onPreActionSuccess(Context context) {
		}

		@Override
		protected void execute(Context context) {
			String configVer = ProtocolContext.getInstance()
					.getBasicConfigVersion();

			// An empty server version is reported as -2 without touching the cache or the network.
			if (TextUtils.isEmpty(configVer)) {
				if (callback != null) {
					callback.onCallback(
							-2,
							"BasicConfigVer : format error", null);
				}
				return;
			}

			loadBasicConfig(context, configVer, new ICallback<BasicConfig>() {

				@Override
				public void onCallback(int status, String desc,
						BasicConfig basicConfig) {
					onLoadBasicConfig(status, desc, basicConfig);
				}

			});
		}

		private void onLoadBasicConfig(int status, String desc, BasicConfig basicConfig) {
			if (callback == null) {
				return;
			}

			// A null config reported with status 0 is remapped to Integer.MIN_VALUE, so a caller
			// never sees success with no value.
			if (basicConfig == null) {
				if (status == 0) {
					status = Integer.MIN_VALUE;
				}
				callback.onCallback(status, desc, null);
				return;
			}

			String configItem = basicConfig.getValue(configItemKey);

			// A missing or empty item is a -2 format error even though the config itself loaded.
			if (TextUtils.isEmpty(configItem)) {
				callback.onCallback(
						-2,
						configItemKey + ": format error", null);
				return;
			}

			callback.onCallback(0, "", configItem);
		}

		@Override
		public void cancel() {
			
		}
	}

	public void getBaiduPassportReigster_Url(Context context, ICallback<String> callback) {
		LoadConfigItemAction action = new LoadConfigItemAction(context,
				"BaiduPassportReigster_Url", callback);
		PreActionTask task = new PreActionTask(context, action);
		task.start();
	}

	public void getBaiduPhoneAssistant_SiteUrl(Context context, ICallback<String> callback) {
		LoadConfigItemAction action = new LoadConfigItemAction(context,
				"BaiduPhoneAssistant_SiteUrl", callback);
		PreActionTask task = new PreActionTask(context, action);
		task.start();
	}

	public void getBaiduServicePhone(Context context, ICallback<String> callback) {
		LoadConfigItemAction action = new LoadConfigItemAction(context,
				"BaiduServicePhone", callback);
		PreActionTask task = new PreActionTask(context, action);
		task.start();
	}

	public void getBaiduUserCssUrl(Context context, ICallback<String> callback) {
		LoadConfigItemAction action = new LoadConfigItemAction(context,
				"BaiduUserCssUrl", callback);
		PreActionTask task = new PreActionTask(context, action);
		task.start();
	}

	/**
	 * Only account types 0 and 2 have a pay-password key; type 1 or any other value throws
	 * IllegalArgumentException before any work starts.
	 */
	public void getRetrievePayPasswordUrl(Context context, int accountType, ICallback<String> callback) {
		String configItemKey = null;
		switch (accountType) {
		case 0:
			configItemKey = "GetPassword_PayBaidu";
			break;
		case 2:
			configItemKey = "GetPassword_Pay91";
			break;
		}
		
		if (TextUtils.isEmpty(configItemKey)) {
			throw new IllegalArgumentException(String.format("AccountType %d invalid", accountType));
		}

		LoadConfigItemAction action = new LoadConfigItemAction(context,
				configItemKey, callback);
		PreActionTask task = new PreActionTask(context, action);
		task.start();
	}

	/**
	 * Types 0, 1 and 2 each map to a key; any other value throws before an action is created.
	 */
	public void getRetrieveAccountPasswordUrl(Context context, int accountType, ICallback<String> callback) {
		String configItemKey = null;
		switch (accountType) {
		case 0:
			configItemKey = "GetPassword_UserBaidu";
			break;
		case 1:
			configItemKey = "GetPassword_UserBridetra";
			break;
		case 2:
			configItemKey = "GetPassword_User91";
			break;
		}
		
		if (TextUtils.isEmpty(configItemKey)) {
			throw new IllegalArgumentException(String.format("AccountType %d invalid", accountType));
		}

		LoadConfigItemAction action = new LoadConfigItemAction(context,
				configItemKey, callback);
		PreActionTask task = new PreActionTask(context, action);
		task.start();
	}
	
	/**
	 * Turns the "AnnounceTimeInterval" item into milliseconds; a load failure arrives here as a
	 * null result and ends in the -2 error below.
	 */
	private void getAnnounceTimeInterval(Context context, final ICallback<Long> callback) {
		LoadConfigItemAction action = new LoadConfigItemAction(context, 
				"AnnounceTimeInterval", new ICallback<String>() {

					@Override
					public void onCallback(int status, String desc, String result) {
						if (callback == null) {
							return;
						}
						
						applyInterval(result, callback);
					}

					// The configured interval is in minutes; it is passed on in milliseconds.
					private void applyInterval(String result, ICallback<Long> callback) {
						if (!TextUtils.isEmpty(result)) {
							try {
								// E.g. "5" gives 5 * 60 * 1000 = 300000; a non-numeric value
								// throws NumberFormatException, which is caught, and the code
								// falls through to the -2 error.
								callback.onCallback(0, "", Long.parseLong(result) * 1 * 60 * 1000);
								return;
							} catch(Exception e) {
							}
						}
						
						callback.onCallback(-2, "AnnounceTimeInterval: format error", null);
					}
					
		});
		
		PreActionTask task = new PreActionTask(context, action);
		task.start();
	}
	
	public void getAnnouncementList(final Context context, final ICallback<List<AnnounceMessage>> callback) {
		getAnnounceTimeInterval(context, new ICallback<Long>() {

			@Override
			public void onCallback(int status, String desc, Long result) {
				// Without a positive interval (an error, zero or a negative value), the cached
				// announcements are used and the server is not asked.
				if (result != null && result > 0) {
					long latestTime = AccountUtils.getAnnounceTime(context);
					// A stored time of 0 means no saved fetch, so it counts as expired.
					boolean isOutDate = (latestTime == 0);
					if (!isOutDate) {
						long time = ServerClock.getServerTime();
						// E.g. interval 300000, last fetch 1000000, server time 1250000: the
						// difference is 250000, below the interval, so the cache is used; at
						// 1300000 the difference equals the interval and a request is made.
						isOutDate = ((time - latestTime) >= result);
					}

					if (isOutDate) {
						requestServerAnnouncement(context, callback);
						return;
					}
				}
				applyUpdateAnnouncement(context, callback);
			}
		});
	}

	private static void applyUpdateAnnouncement(Context context,
			ICallback<List<AnnounceMessage>> callback) {
		JSONObject json = ConfigLoader.loadUpdateJSONFile(context, ANNCOUNCEMENT_FILE);
		AnnounceListParser parser = null;
		if (json != null) {
			parser = AnnounceListParser.parse(json);
		}
		
		// Resetting the fetch time to 0 makes the next call that has a positive interval request
		// from the server instead of reusing this unusable cache.
		if (json == null || parser == null) {
			AccountUtils.setAnnounceTime(context, 0L);
		}
		
		if (parser != null) {
			// Only announcements active at the current server time are returned.
			callback.onCallback(0, "", parser.getActiveAnnounces(ServerClock.getServerTime()));
		} else {
			callback.onCallback(-2, ANNCOUNCEMENT_FILE + ": format error", null);
		}
	}

	private static void requestServerAnnouncement(final Context context,
			final ICallback<List<AnnounceMessage>> callback) {

		AnnounceRequest request = AnnounceRequest.create(context);
		ProtocolClient.getInstance().request(request,
				new ICallback<JSONObject>() {
					@Override
					public void onCallback(int status, String desc,
							JSONObject json) {
						if (status == 0 && json != null) {
							AnnounceListParser parser = AnnounceListParser
									.parse(json);
							if (parser != null) {
								AnnounceListParser listParser = (AnnounceListParser) parser;
								// The fetch time is stamped only when the save succeeds, so the
								// timestamp never marks a fetch whose data was not cached.
								if (ConfigLoader.saveUpdateJSONFile(context, json,
										ANNCOUNCEMENT_FILE)) {
									AccountUtils.setAnnounceTime(context, ServerClock.getServerTime());
								}
								callback.onCallback(
										0,
										"",
										listParser
												.getActiveAnnounces(ServerClock
														.getServerTime()));
								return;
							}
						}
						// A bad status, a null body or unparseable JSON all fall back to the
						// cached file.
						applyUpdateAnnouncement(context, callback);
					}
				});
	}

	public void getTaskIsOpen(final Context context, final ICallback<Boolean> callback) {
		// A non-zero task status answers false with status 0 and skips the config lookup entirely.
		if (AccountActions.getTaskStatus(context) != 0) {
			if (callback != null) {
				callback.onCallback(0, null, false);
			}
			return;
		}
		
		LoadConfigItemAction action = new LoadConfigItemAction(context,
				"Task_IsOpen", new ICallback<String>() {

					@Override
					public void onCallback(int status, String desc, String result) {
						if (callback == null) {
							return;
						}
						
						if (status != 0) {
							callback.onCallback(status, desc, null);
						} else {
							// Only the exact text "1" means open; any other value gives false.
							callback.onCallback(0, null, "1".equals(result));
						}
					}

		});
		
		PreActionTask task = new PreActionTask(context, action);
		task.start();
	}
}
