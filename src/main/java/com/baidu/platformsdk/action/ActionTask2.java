package com.baidu.platformsdk.action;

/**
 * Handle of a started action.
 */
public interface ActionTask2 {
	void cancel();
}
