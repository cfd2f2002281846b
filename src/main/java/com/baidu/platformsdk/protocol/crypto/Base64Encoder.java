package com.baidu.platformsdk.protocol.crypto;

import android.util.Base64;

public class Base64Encoder {
	/** Base64 on one line; "" for null. */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
