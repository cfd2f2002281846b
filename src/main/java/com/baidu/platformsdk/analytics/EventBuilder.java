package com.baidu.platformsdk.analytics;

/**
 * A statistics tag: its code and, once known, its outcome.
 */
public class EventBuilder {
	private final int code;
	private Boolean success;
	private String detail;

	private EventBuilder(int code) {
		this.code = code;
	}

	public static EventBuilder create(int code) {
		return new EventBuilder(code);
	}

	public static EventBuilder forEvent(int code) {
		return create(code);
	}

	public static EventBuilder of(int code) {
		return create(code);
	}

	public EventBuilder success(boolean ok) {
		success = ok;
		return this;
	}

	public EventBuilder setSuccess(boolean ok) {
		return success(ok);
	}

	public EventBuilder setResult(boolean ok) {
		return success(ok);
	}

	public EventBuilder withStatus(boolean ok) {
		return success(ok);
	}

	/** Outcome of a pay flow: the result state, its message and the channel. */
	public EventBuilder withResult(Object state, String message, String channel) {
		detail = state + "," + message + "," + channel;
		return this;
	}

	@Override
	public String toString() {
		return code + (success == null ? "" : success ? ",ok" : ",fail") + (detail == null ? "" : "," + detail);
	}
}
