/*
 * Wraps javax.crypto for one-shot encrypt and decrypt calls and random key creation.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 128-bit session key.
 */
public class AesCipher {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] generateKey() {
		// 16 bytes from SecureRandom give a 128-bit key.
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return key;
	}

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// Padding always adds bytes: 20 bytes become 32, and 16 become 32.
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		// Throws when the key is wrong-sized or the padding does not check out.
		return cipher.doFinal(data);
	}
}
