package com.baidu.sapi2.callback;

/** Stands in for the passport SDK's request callback. */
public interface SapiCallback<T> {
	void onSuccess(T result);

	void onFailure(T result);

	void onStart();

	void onFinish();
}
