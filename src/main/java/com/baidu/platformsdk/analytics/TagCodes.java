/*
 * Hands out statistics tags by code. Every EventBuilder factory here forwards to getTag, which
 * creates a fresh EventBuilder holding the code and no outcome. getCode and getTagCode return the
 * code unchanged.
 */
package com.baidu.platformsdk.analytics;

/**
 * Statistics tags by code.
 */
public class TagCodes {
	public static int getCode(int code) {
		return code;
	}

	public static EventBuilder getTag(int code) {
		// No caching: two calls with the same code give two independent builders whose outcomes
		// are set separately.
		return EventBuilder.create(code);
	}

	public static EventBuilder of(int code) {
		return getTag(code);
	}

	public static EventBuilder tag(int code) {
		return getTag(code);
	}

	public static EventBuilder get(int code) {
		return getTag(code);
	}

	public static EventBuilder create(int code) {
		return getTag(code);
	}

	public static EventBuilder build(int code) {
		return getTag(code);
	}

	public static EventBuilder createTag(int code) {
		return getTag(code);
	}

	public static EventBuilder tagOf(int code) {
		return getTag(code);
	}

	public static EventBuilder tagFor(int code) {
		return getTag(code);
	}

	public static EventBuilder toTag(int code) {
		return getTag(code);
	}

	public static EventBuilder forIndex(int code) {
		return getTag(code);
	}

	public static EventBuilder forCode(int code) {
		return getTag(code);
	}

	public static int getTagCode(int code) {
		return getCode(code);
	}
}
