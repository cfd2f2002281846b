/*
 * Turns bytes into their 32-character lower-case hex MD5 through DigestUtil.
 */
package com.baidu.platformsdk.protocol.codec;

import com.baidu.platformsdk.protocol.crypto.DigestUtil;

public class ByteEncoder {
	public static String encode(byte[] data) {
		return DigestUtil.hexDigest(data);
	}
}
