package app.telemetry.wire;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Field ids and wire names for the identity record. Ids here must match the cases in findById.
 */
public enum IdentityField implements FieldIdEnum {
    PROVIDER((short) 1, "provider"),
    PUID((short) 2, "puid");

    /**
     * Filled once during class initialisation. A duplicate field name would overwrite the earlier
     * entry.
     */
    private static final Map<String, IdentityField> BY_NAME = new HashMap<>();
    static {
        for (IdentityField field : EnumSet.allOf(IdentityField.class)) {
            BY_NAME.put(field.getFieldName(), field);
        }
    }
    /**
     * Find the field constant that matches fieldId, or null if its not found.
     */
    public static IdentityField findById(final int fieldId) {
        // Each case must mirror a constant's id. A new constant is not found by id until a case is
        // added.
        switch(fieldId) {
            case 1: return PROVIDER;
            case 2: return PUID;
            default: return null;
        }
    }
    /**
     * Find the field constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static IdentityField requireById(final int fieldId) {
        final IdentityField field = findById(fieldId);
        // Turns the null from findById into IllegalArgumentException.
        if (field == null) { throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!"); }
        return field;
    }
    /**
     * Find the field constant that matches name, or null if its not found.
     */
    public static IdentityField findByName(final String name) { return BY_NAME.get(name); }
    private final short id;
    private final String fieldName;

    IdentityField(final short id, final String fieldName) {
        this.id = id;
        this.fieldName = fieldName;
    }
    @Override
    public short getId() { return id; }
    @Override
    public String getFieldName() { return fieldName; }
}
