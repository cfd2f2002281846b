package com.baidu.platformsdk.protocol.crypto;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5: the protocol's checksum and the hash behind HashUtils and
 * ByteEncoder.
 */
public class DigestUtil {
	public static String hexDigest(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String digest(byte[] data) {
		return hexDigest(data);
	}
}
