/*
 * Shifts bytes into and out of ints and shorts, most significant byte first.
 */
package com.baidu.platformsdk.protocol.crypto;

/**
 * Big-endian integers in the packet headers.
 */
public class ByteConverter {
	public static int bytesToInt(byte[] b) {
		// The & 0xff stops sign extension; {0,0,1,2} gives 258.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte[] intToBytes(int v) {
		// 258 gives {0,0,1,2}.
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static byte[] shortToBytes(short v) {
		return new byte[] { (byte) (v >>> 8), (byte) v };
	}
}
