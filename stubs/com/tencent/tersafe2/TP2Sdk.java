// Stand-in for the anti-cheat SDK (com.tencent.tersafe2): the stand-in's reports are plain text,
// so decoding one gives it back unchanged.
package com.tencent.tersafe2;

public class TP2Sdk {
	public static String decTssInfo(String info) {
		return info;
	}
}
