package com.baidu.platformsdk.action;

/**
 * Handle of a started action.
 */
public interface CancellableAction {
	void cancel();
}
