package app.telemetry.wire;

/**
 * Field header on the wire: name, type code and field id.
 */
public class FieldHeader {
    public final String name;
    public final byte type;
    public final short fieldId;

    public FieldHeader(String name, byte type, short fieldId) {
        this.name = name;
        this.type = type;
        this.fieldId = fieldId;
    }
}
