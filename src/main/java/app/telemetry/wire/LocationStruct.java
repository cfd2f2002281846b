/*
 * Holds one required I64 timestamp and hands both read and write to a fresh
 * LocationStructStandardScheme, whose read throws when ts is absent.
 */
package app.telemetry.wire;

/**
 * When the location was last taken (ts, field 1; ids as in FieldType).
 */
public class LocationStruct implements Struct {
    static final StructDescriptor STRUCT_DESC = new StructDescriptor("Location");
    static final FieldHeader TS_FIELD_DESC = new FieldHeader("ts", TypeCodes.TYPE_I64, FieldType.TS.getId());

    public long ts;
    /**
     * Presence is tracked apart from ts, since a long of 0 can't show whether a value was read.
     */
    private boolean tsSet;

    public boolean isSetTs() {
        return tsSet;
    }

    public void setTsIsSet(boolean set) {
        tsSet = set;
    }

    public void validate() {
    }

    @Override
    public void read(Protocol protocol) {
        new LocationStructStandardSchemeFactory().getScheme().read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) {
        new LocationStructStandardSchemeFactory().getScheme().write(protocol, this);
    }
}
