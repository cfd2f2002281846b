package com.baidu.platformsdk;

/**
 * Result of an SDK call: code 0 is success, desc the text shown to the user, data the result.
 */
public interface ICallback<T> {
	void onCallback(int resultCode, String resultDesc, T extraData);
}
