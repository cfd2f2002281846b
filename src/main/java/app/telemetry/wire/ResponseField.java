package app.telemetry.wire;

/**
 * Field ids and wire names of Response.
 */
public enum ResponseField implements FieldIdEnum {
    RESP_CODE((short) 1, "resp_code"),
    MSG((short) 2, "msg"),
    IMPRINT((short) 3, "imprint");

    private final short id;
    private final String fieldName;

    ResponseField(short id, String fieldName) {
        this.id = id;
        this.fieldName = fieldName;
    }

    /**
     * Returns null for an unknown id.
     */
    public static ResponseField findByThriftId(int fieldId) {
        for (ResponseField field : values()) {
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
