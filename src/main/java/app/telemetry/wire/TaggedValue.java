/*
 * Holds a type byte together with either a string or a boolean, all fixed at construction.
 * stringTyped records which constructor was used. isStruct and isContainer classify the type byte:
 * containers are codes 13, 14 and 15.
 */
package app.telemetry.wire;

import java.io.Serializable;

public class TaggedValue implements Serializable {
	public final byte type;
	private final boolean stringTyped;
	private final String stringValue;
	private final boolean boolValue;

	public TaggedValue(byte type) {
		// The one-argument form builds a boolean-typed value holding false.
		this(type, false);
	}

	public TaggedValue(byte type, boolean boolValue) {
		this.type = type;
		this.stringTyped = false;
		this.stringValue = null;
		this.boolValue = boolValue;
	}

	/**
	 * A null string still marks the value as string-typed, so isStringTyped is true while
	 * getStringValue returns null.
	 */
	public TaggedValue(byte type, String val) {
		this.type = type;
		this.stringTyped = true;
		this.stringValue = val;
		this.boolValue = false;
	}

	public boolean isStringTyped() {
		return stringTyped;
	}

	public String getStringValue() {
		return stringValue;
	}

	public boolean getBoolValue() {
		return boolValue;
	}

	public boolean isStruct() {
		return type == TypeCodes.TYPE_STRUCT;
	}

	public boolean isContainer() {
		return type == 15
				|| type == 13
				|| type == 14;
	}

}
