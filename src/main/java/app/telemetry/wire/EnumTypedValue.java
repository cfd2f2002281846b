package app.telemetry.wire;

/**
 * Field value metadata naming the enum class a field holds.
 */
public class EnumTypedValue extends TaggedValue {
    public final Class<? extends IdentifiedField> enumClass;

    public EnumTypedValue(byte type, Class<? extends IdentifiedField> enumClass) {
        super(type);
        this.enumClass = enumClass;
    }
}
