/*
 * Hashes bytes to 32-character lower-case hex MD5 by way of DigestUtil.
 */
package com.baidu.platformsdk.protocol.crypto;

public class HashUtils {
	public static String hash(byte[] data) {
		return DigestUtil.hexDigest(data);
	}
}
