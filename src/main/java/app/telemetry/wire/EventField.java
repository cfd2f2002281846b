package app.telemetry.wire;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Field ids and wire names for the event record. Ids here must match the cases in findById.
 */
public enum EventField implements FieldIdEnum {
    PAGE_NAME((short) 1, "page_name"),
    DURATION((short) 2, "duration");

    /**
     * Filled once during class initialisation. A duplicate field name would overwrite the earlier
     * entry.
     */
    private static final Map<String, EventField> BY_NAME = new HashMap<>();
    static {
        for (EventField field : EnumSet.allOf(EventField.class)) {
            BY_NAME.put(field.getFieldName(), field);
        }
    }
    /**
     * Find the field constant that matches fieldId, or null if its not found.
     */
    public static EventField findById(final int fieldId) {
        // Each case must mirror a constant's id. A new constant is not found by id until a case is
        // added.
        switch(fieldId) {
            case 1: return PAGE_NAME;
            case 2: return DURATION;
            default: return null;
        }
    }
    /**
     * Find the field constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static EventField requireById(final int fieldId) {
        final EventField field = findById(fieldId);
        // Turns the null from findById into IllegalArgumentException.
        if (field == null) { throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!"); }
        return field;
    }
    /**
     * Find the field constant that matches name, or null if its not found.
     */
    public static EventField findByName(final String name) { return BY_NAME.get(name); }
    private final short id;
    private final String fieldName;

    EventField(final short id, final String fieldName) {
        this.id = id;
        this.fieldName = fieldName;
    }
    @Override
    public short getId() { return id; }
    @Override
    public String getFieldName() { return fieldName; }
}
