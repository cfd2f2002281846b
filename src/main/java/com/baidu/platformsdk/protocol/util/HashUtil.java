package com.baidu.platformsdk.protocol.util;

import com.baidu.platformsdk.protocol.crypto.DigestUtil;

public class HashUtil {
	public static String hash(byte[] data) {
		return DigestUtil.hexDigest(data);
	}
}
