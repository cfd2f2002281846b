/*
 * Delivers results to the wrapped callback on the main thread. It calls directly when already
 * there, and otherwise posts through a shared main-looper Handler.
 */
package com.baidu.platformsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a result to the wrapped callback on the main thread.
 */
public class UICallback<T> implements ICallback<T> {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final ICallback<T> callback;

	private UICallback(ICallback<T> callback) {
		this.callback = callback;
	}

	public static <T> UICallback<T> wrap(ICallback<T> callback) {
		return new UICallback<T>(callback);
	}

	@Override
	public void onCallback(final int resultCode, final String resultDesc, final T extraData) {
		// Wrapping null is allowed, and every result is then dropped.
		if (callback == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.onCallback(resultCode, resultDesc, extraData);
			return;
		}
		// Posted calls run later, in posting order, after this method has returned.
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.onCallback(resultCode, resultDesc, extraData);
			}
		});
	}
}
