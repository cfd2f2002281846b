/*
 * Binds the IdTracking field ids 1 to 3, for snapshots, journals and checksum, to constants that
 * carry their wire names.
 */
package app.telemetry.wire;

/**
 * Field ids and wire names of IdTracking.
 */
public enum IdTrackingField implements FieldIdEnum {
    SNAPSHOTS((short) 1, "snapshots"),
    JOURNALS((short) 2, "journals"),
    CHECKSUM((short) 3, "checksum");

    private final short id;
    private final String fieldName;

    IdTrackingField(short id, String fieldName) {
        this.id = id;
        this.fieldName = fieldName;
    }

    /**
     * Returns null for an unknown id.
     */
    public static IdTrackingField findByThriftId(int fieldId) {
        // A linear search in declaration order. For example, 3 returns CHECKSUM, while 0 or 4
        // falls through to null.
        for (IdTrackingField field : values()) {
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
