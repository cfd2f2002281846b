package com.baidu.platformsdk.protocol;

/**
 * The session agreed at SDK init: its 32-byte id (sent in each request header) and its AES key.
 */
public class SessionCrypto {
	private byte[] sessionId;
	private byte[] sessionKey;

	public void setSessionId(byte[] sessionId) {
		this.sessionId = sessionId;
	}

	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	public byte[] getRequestKey() {
		return sessionId;
	}

	public byte[] getResponseKey() {
		return sessionKey;
	}
}
