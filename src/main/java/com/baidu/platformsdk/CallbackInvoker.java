/*
 * Pairs a callback with the activity class that produces its result. invoke passes the code and
 * description to the callback with null data, and does nothing when the callback is null.
 */
package com.baidu.platformsdk;

/**
 * Carries a callback to the activity that produces its result.
 */
public class CallbackInvoker {
	private final ICallback<?> callback;
	private final Class<?> target;

	public CallbackInvoker(ICallback<?> callback, Class<?> target) {
		this.callback = callback;
		this.target = target;
	}

	public Class<?> getTarget() {
		return target;
	}

	@SuppressWarnings("unchecked")
	public void invoke(int resultCode, String resultDesc) {
		if (callback != null) {
			((ICallback<Object>) callback).onCallback(resultCode, resultDesc, null);
		}
	}
}
