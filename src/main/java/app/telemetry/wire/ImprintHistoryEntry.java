/*
 * Records one change of a tracked id, with string fields value, guid and name and a required long
 * ts. A string field counts as present when it is non-null, while ts carries its own flag, set by
 * setTs or setTsIsSet. read and write each build a fresh standard scheme, and that scheme enforces
 * that ts is present.
 */
package app.telemetry.wire;

/**
 * One change of a tracked id: name is the id's key, value the new value, guid the old one, ts when
 * it changed (required).
 */
public class ImprintHistoryEntry implements Struct {
    static final StructDescriptor STRUCT_DESC = new StructDescriptor("IdJournal");
    static final FieldHeader VALUE_FIELD_DESC = new FieldHeader("value", TypeCodes.TYPE_STRING, (short) 1);
    static final FieldHeader GUID_FIELD_DESC = new FieldHeader("guid", TypeCodes.TYPE_STRING, (short) 2);
    static final FieldHeader NAME_FIELD_DESC = new FieldHeader("name", TypeCodes.TYPE_STRING, (short) 3);
    static final FieldHeader TS_FIELD_DESC = new FieldHeader("ts", TypeCodes.TYPE_I64, (short) 4);

    public String value;
    public String guid;
    public String name;
    public long ts;
    /**
     * A long cannot be null, so without this flag a ts of 0 could not be told apart from an unset
     * one.
     */
    private boolean tsSet;

    public ImprintHistoryEntry() {
    }

    public ImprintHistoryEntry(ImprintHistoryEntry other) {
        value = other.value;
        guid = other.guid;
        name = other.name;
        ts = other.ts;
        tsSet = other.tsSet;
    }

    /**
     * The key goes into name, the new value into value and the old value into guid, which are
     * field ids 3, 1 and 2.
     */
    public void setKey(String key) {
        name = key;
    }

    public void setNewValue(String newValue) {
        value = newValue;
    }

    public void setOldValue(String oldValue) {
        guid = oldValue;
    }

    public void setTs(long ts) {
        this.ts = ts;
        tsSet = true;
    }

    /**
     * Passing true does nothing, since the read scheme assigns the string before calling this.
     * Passing false clears the string, and the same holds for guid and name below.
     */
    public void setValueIsSet(boolean set) {
        if (!set) {
            value = null;
        }
    }

    public void setGuidIsSet(boolean set) {
        if (!set) {
            guid = null;
        }
    }

    public void setNameIsSet(boolean set) {
        if (!set) {
            name = null;
        }
    }

    public void setTsIsSet(boolean set) {
        tsSet = set;
    }

    public boolean isSetGuid() {
        return guid != null;
    }

    public boolean isSetTs() {
        return tsSet;
    }

    /**
     * Empty, so the ts check lives only in the scheme's read.
     */
    public void validate() {
    }

    @Override
    public void read(Protocol protocol) {
        new ImprintHistoryEntryStandardSchemeFactory().getScheme().read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) {
        new ImprintHistoryEntryStandardSchemeFactory().getScheme().write(protocol, this);
    }
}
