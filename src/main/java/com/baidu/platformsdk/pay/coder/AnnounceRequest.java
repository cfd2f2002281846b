/*
 * Builds the announcement-list request and passes its reply JSON on unparsed. create is the only
 * way to get an instance, since the constructor is private.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONObject;

/**
 * Fetches the announcement list; the reply JSON is handed on whole (AnnounceListParser reads it).
 */
public class AnnounceRequest extends ProtocolCoder<JSONObject> {

	/**
	 * Sets AES encryption and act id 9, and sends to the shared server URL and protocol context.
	 */
	public static AnnounceRequest create(Context context) {
		AnnounceRequest request = new AnnounceRequest(context);
		request.setEncryptType(ENCRYPT_AES);
		request.setActId((short) 9);
		return request;
	}

	private AnnounceRequest(Context context) {
		super(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
	}

	@Override
	protected boolean tryRecover(ProtocolContext protocolContext, int resultCode, MutablePair<String, JSONObject> pair,
			JSONObject json) {
		// For any result code, the whole JSON becomes the result and true is returned.
		pair.second = json;
		return true;
	}
}
