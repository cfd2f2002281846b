/*
 * Binds the five EventRecord2 field ids, 1 through 5, to constants that carry each field's name on
 * the wire.
 */
package app.telemetry.wire;

/**
 * Field ids and wire names of EventRecord2.
 */
public enum EventRecordField implements FieldIdEnum {
    NAME((short) 1, "name"),
    PROPERTIES((short) 2, "properties"),
    DURATION((short) 3, "duration"),
    ACC((short) 4, "acc"),
    TS((short) 5, "ts");

    private final short id;
    private final String fieldName;

    EventRecordField(short id, String fieldName) {
        this.id = id;
        this.fieldName = fieldName;
    }

    /**
     * Returns null for an unknown id.
     */
    public static EventRecordField fromCode(int fieldId) {
        // Scans the constants in declaration order and compares the int argument with the widened
        // short id. For example, 2 finds PROPERTIES and 6 matches nothing.
        for (EventRecordField field : values()) {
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
