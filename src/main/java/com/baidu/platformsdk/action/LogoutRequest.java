/*
 * Sends a logout for the access token in LogoutParams once the session pre-action has run; as a
 * plain ActionDispatcher, its hooks run on the calling thread. If the pre-action fails, the
 * callback gets the code and text with null data, and execute is skipped.
 */
package com.baidu.platformsdk.action;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LogoutParams;
import com.baidu.platformsdk.protocol.LogoutCoder;
import com.baidu.platformsdk.protocol.ProtocolClient;

/**
 * Tells the server that the access token is logged out.
 */
public class LogoutRequest<T> extends ActionDispatcher {
	private final LogoutParams params;
	private final ICallback<T> callback;

	public LogoutRequest(Context context, LogoutParams params, ICallback<T> callback) {
		super(context);
		this.params = params;
		this.callback = callback;
	}

	@Override
	protected void onPreActionFail(Context context, int resultCode, String resultDesc) {
		// A null callback drops the failure silently.
		if (callback != null) {
			callback.onCallback(resultCode, resultDesc, null);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void execute(Context context) {
		ProtocolClient.getInstance().request(LogoutCoder.create(context, params.getAccessToken()),
				(ICallback<Void>) (ICallback<?>) callback);
	}
}
