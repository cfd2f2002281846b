/*
 * Wraps a callback that discard() cuts off, after which every result is dropped instead of passed
 * on.
 */
package com.baidu.platformsdk;

/**
 * A callback that can be discarded: once discarded, results are dropped.
 */
public class DiscardCallback<T> implements ICallback<T> {
	private ICallback<T> callback;

	private DiscardCallback(ICallback<T> callback) {
		this.callback = callback;
	}

	public static <T> DiscardCallback<T> wrapDiscard(ICallback<T> callback) {
		return new DiscardCallback<T>(callback);
	}

	public synchronized void discard() {
		callback = null;
	}

	@Override
	public void onCallback(int resultCode, String resultDesc, T extraData) {
		ICallback<T> c;
		// Only the read is locked and the call runs outside the lock, so discard() never waits for
		// a running callback.
		synchronized (this) {
			c = callback;
		}
		if (c != null) {
			c.onCallback(resultCode, resultDesc, extraData);
		}
	}
}
