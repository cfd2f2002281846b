/*
 * Maps wire ids 1 and 2 to the field names latency and interval, the same ids LatencyReading is
 * coded with.
 */
package app.telemetry.wire;

/**
 * Field ids and wire names of LatencyReading.
 */
public enum PageField implements FieldIdEnum {
    LATENCY((short) 1, "latency"),
    INTERVAL((short) 2, "interval");

    private final short id;
    private final String fieldName;

    PageField(short id, String fieldName) {
        this.id = id;
        this.fieldName = fieldName;
    }

    /**
     * Returns null for an unknown id.
     */
    public static PageField findByThriftId(int fieldId) {
        // Linear scan over the two constants: id 2 returns INTERVAL, while id 3 matches nothing
        // and gives null.
        for (PageField field : values()) {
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
