/*
 * Requests the basic configuration; a reply with result code 0 becomes a BasicConfig over its
 * ConfigItems object.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;

import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONObject;

/**
 * Fetches the basic configuration (its items under "ConfigItems").
 */
public class BasicConfigRequest extends ProtocolCoder<BasicConfig> {

	/**
	 * The only way to build one, as the constructor is private; it fixes AES encryption and act id
	 * 6.
	 */
	public static BasicConfigRequest create(Context context) {
		BasicConfigRequest request = new BasicConfigRequest(context);
		request.setEncryptType(ENCRYPT_AES);
		request.setActId((short) 6);
		return request;
	}

	private BasicConfigRequest(Context context) {
		super(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
	}

	@Override
	protected boolean tryRecover(ProtocolContext protocolContext, int resultCode, MutablePair<String, BasicConfig> pair,
			JSONObject json) {
		// Non-zero codes return true and store no BasicConfig.
		if (resultCode != 0) {
			return true;
		}
		JSONObject items = JsonUtil.getJsonObject(json, "ConfigItems");
		// Code 0 without ConfigItems puts the absence message in pair.first and returns false.
		if (items == null) {
			pair.first = absentMessage("ConfigItems");
			return false;
		}
		pair.second = new BasicConfig(items);
		return true;
	}
}
