/*
 * Single-method callback that receives an int type and a content string.
 */
package com.baidu.platformsdk;

public interface MessageListener {
	void onMessageCallback(int type, String content);
}
