/*
 * Maps each wire field to a short numeric id and a text tag, with lookup by either one. Lookup by
 * code goes through a switch, and lookup by tag uses a map filled once at class load. The
 * requireByCode method throws on a code that findByCode does not know.
 */
package app.telemetry.wire;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FieldType implements FieldIdEnum {
    /**
     * Any new constant also needs a case in findByCode, because that switch does not read the code
     * field.
     */
    TS((short) 1, "ts"),;
    private static final Map<String, FieldType> lookup = new HashMap<>();

    static {
        // If two constants shared a tag, the later one would replace the earlier.
        for (FieldType f : EnumSet.allOf(FieldType.class)) {
            lookup.put(f.getFieldName(), f);
        }
    }

    public static FieldType findByCode(final int codeId) {
        final FieldType field;
        switch(codeId) {
        case 1: field = TS; break;
            // Unknown codes such as 0 or 2 give null here.
            default:
                field = null;
        }
        return field;
    }

    public static FieldType requireByCode(final int codeId) {
        final FieldType field = findByCode(codeId);

        if (field == null)
            throw new IllegalArgumentException("Field " + codeId + " doesn't exist!");
        return field;
    }

    public static FieldType findByTag(final String tag) {
        // Exact, case-sensitive match; an unknown tag gives null.
        return lookup.get(tag);
    }

    private final short    code;
    private final String tag;

    FieldType(short code, String tag) {
        this.code = code;
        this.tag = tag;
    }

    @Override
    public short getId() {
        return code;
    }

    @Override
    public String getFieldName() {
        return tag;
    }
}
