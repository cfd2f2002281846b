package app.telemetry.wire;

/**
 * Field value metadata naming the struct class a field holds.
 */
public class StructValueMeta extends TaggedValue {
    public final Class<? extends Struct> structClass;

    public StructValueMeta(byte type, Class<? extends Struct> structClass) {
        super(type);
        this.structClass = structClass;
    }
}
