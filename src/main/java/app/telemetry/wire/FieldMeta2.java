package app.telemetry.wire;

/**
 * Field header on the wire: name, type code and field id.
 */
public class FieldMeta2 {
    public final String name;
    public final byte type;
    public final short fieldId;

    public FieldMeta2(String name, byte type, short fieldId) {
        this.name = name;
        this.type = type;
        this.fieldId = fieldId;
    }
}
