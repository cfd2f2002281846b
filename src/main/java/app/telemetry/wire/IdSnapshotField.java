/*
 * Binds the IdSnapshot field ids 1 to 3 to constants that carry their wire names.
 */
package app.telemetry.wire;

/**
 * Field ids and wire names of IdSnapshot.
 */
public enum IdSnapshotField implements FieldIdEnum {
    IDENTITY((short) 1, "identity"),
    TS((short) 2, "ts"),
    VERSION((short) 3, "version");

    private final short id;
    private final String fieldName;

    IdSnapshotField(short id, String fieldName) {
        this.id = id;
        this.fieldName = fieldName;
    }

    /**
     * Returns null for an unknown id.
     */
    public static IdSnapshotField findById(int fieldId) {
        // A linear scan over the three constants. An id outside 1 to 3 gives null, so callers must
        // check the result before using it.
        for (IdSnapshotField field : values()) {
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
