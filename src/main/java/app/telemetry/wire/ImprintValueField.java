/*
 * Maps ImprintValue's field ids 1, 2 and 3 to value, ts and guid, the same ids that the standard
 * scheme reads.
 */
package app.telemetry.wire;

/**
 * Field ids and wire names of ImprintValue.
 */
public enum ImprintValueField implements FieldIdEnum {
    VALUE((short) 1, "value"),
    TS((short) 2, "ts"),
    GUID((short) 3, "guid");

    private final short id;
    private final String fieldName;

    ImprintValueField(short id, String fieldName) {
        this.id = id;
        this.fieldName = fieldName;
    }

    /**
     * Returns null for an unknown id.
     */
    public static ImprintValueField findByThriftId(int fieldId) {
        // This is a linear scan over every constant, and values() builds a new array on each call.
        for (ImprintValueField field : values()) {
            if (field.id == fieldId) {
                return field;
            }
        }
        return null;
    }

    @Override
    public short getId() {
        return id;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }
}
