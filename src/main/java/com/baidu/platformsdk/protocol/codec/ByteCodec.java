package com.baidu.platformsdk.protocol.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the stored passport files (Base64 of the UTF-8 text).
 */
public class ByteCodec {
	public static byte[] encode(String text) {
		return Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(byte[] data) {
		return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
