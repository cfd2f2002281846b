/*
 * Holds one identifier reading: a string value, a long timestamp and a string guid. Whether value
 * and guid are set depends only on whether they are null, while ts is a primitive and keeps its
 * own flag in bit 0 of setFieldsBitmap. read and write look up a scheme factory by the class the
 * protocol reports from getScheme, so the same struct can be coded in the standard layout or the
 * tuple layout. writeToStream and readFromStream wrap an object stream in a BinaryCodec to reuse
 * that path.
 */
package app.telemetry.wire;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ImprintValue implements Struct, Serializable, Cloneable {

    static final StructDescriptor STRUCT_DESC = new StructDescriptor("ImprintValue");
    static final FieldHeader VALUE_FIELD_DESC = new FieldHeader("value", (byte) 11, (short) 1);
    static final FieldHeader TS_FIELD_DESC = new FieldHeader("ts", (byte) 10, (short) 2);
    static final FieldHeader GUID_FIELD_DESC = new FieldHeader("guid", (byte) 11, (short) 3);
    private static final int defaultVersion = 0;
    /**
     * Keyed by the scheme class that Protocol.getScheme returns; the static block registers
     * exactly two.
     */
    private static final Map<Class<? extends Scheme>, ImprintSourceFactory> SCHEME_FACTORIES = new HashMap<Class<? extends Scheme>, ImprintSourceFactory>();
    public static final Map<ImprintValueField, FieldMeta> metaDataMap;
    private byte setFieldsBitmap = 0;
    /**
     * Only VALUE is listed as optional, matching its metadata requirement byte of 2 against 1 for
     * ts and guid.
     */
    private ImprintValueField[] optionalFields = {ImprintValueField.VALUE};

    static {
        SCHEME_FACTORIES.put(BinaryStruct.class, new ImprintValueStandardSchemeFactory());
        SCHEME_FACTORIES.put(AbstractCodec.class, new ImprintValueTupleSchemeFactory());

        Map<ImprintValueField, FieldMeta> tmpMap = new EnumMap<ImprintValueField, FieldMeta>(ImprintValueField.class);
        tmpMap.put(ImprintValueField.VALUE, new FieldMeta("value", (byte) 2, new TaggedValue((byte) 11)));
        tmpMap.put(ImprintValueField.TS, new FieldMeta("ts", (byte) 1, new TaggedValue((byte) 10)));
        tmpMap.put(ImprintValueField.GUID, new FieldMeta("guid", (byte) 1, new TaggedValue((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMeta.register(ImprintValue.class, metaDataMap);
    }

    public String value;
    public long ts;
    public String guid;

    public FieldIdEnum getField(int fieldId) {
        return fieldForId(fieldId);
    }

    public Struct copy() {
        return deepCopy();
    }

    public ImprintValue() {
    }

    public ImprintValue(ImprintValue other) {
        // Copying the bitmap carries the ts set-flag over; strings are immutable, so sharing them
        // is enough for a deep copy.
        this.setFieldsBitmap = other.setFieldsBitmap;
        if (other.isSetValue()) {
            this.value = other.value;
        }
        this.ts = other.ts;
        if (other.isSetGuid()) {
            this.guid = other.guid;
        }
    }

    public ImprintValue(long ts, String guid) {
        this();
        this.ts = ts;
        this.setTsIsSet(true);
        // guid needs no flag call because it counts as set whenever it is non-null, while value
        // stays null and so unset.
        this.guid = guid;
    }

    public ImprintValue deepCopy() {
        return new ImprintValue(this);
    }

    @Override
    public void clear() {
        this.value = null;
        // Clears the ts flag and zeroes ts, leaving every field unset.
        this.setTsIsSet(false);
        this.ts = 0L;
        this.guid = null;
    }

    public String getValue() {
        return this.value;
    }

    public ImprintValue setValue(String value) {
        this.value = value;
        return this;
    }

    public void unsetValue() {
        this.value = null;
    }

    /**
     * Returns true if field value is set (has been assigned a value) and false otherwise
     */
    public boolean isSetValue() {
        return this.value != null;
    }

    /**
     * Passing true does nothing: value becomes set only by assigning a non-null string.
     */
    public void setValueIsSet(boolean value) {
        if (!value) {
            this.value = null;
        }
    }

    public long getTs() {
        return this.ts;
    }

    public ImprintValue setTs(long ts) {
        this.ts = ts;
        this.setTsIsSet(true);
        return this;
    }

    public void unsetTs() {
        // Only the flag is cleared; ts keeps its number, which toString still prints.
        this.setFieldsBitmap = ByteUtils.clearBit(this.setFieldsBitmap, 0);
    }

    /**
     * Returns true if field ts is set (has been assigned a value) and false otherwise
     */
    public boolean isSetTs() {
        return ByteUtils.testBit(this.setFieldsBitmap, 0);
    }

    public void setTsIsSet(boolean value) {
        this.setFieldsBitmap = ByteUtils.setBit(this.setFieldsBitmap, 0, value);
    }

    public String getGuid() {
        return this.guid;
    }

    public ImprintValue setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public void unsetGuid() {
        this.guid = null;
    }

    /**
     * Returns true if field guid is set (has been assigned a value) and false otherwise
     */
    public boolean isSetGuid() {
        return this.guid != null;
    }

    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public ImprintValueField fieldForId(int fieldId) {
        return ImprintValueField.findByThriftId(fieldId);
    }

    @Override
    public void read(Protocol iprot) throws ProtocolException {
        // HashMap.get returns null for any scheme class not registered in the static block, so
        // such a protocol causes a NullPointerException here.
        SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(Protocol oprot) throws ProtocolException2 {
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ImprintValue(");
        boolean first = true;

        // value appears only when it is non-null, while ts and guid are always printed, with a
        // null guid shown as "null".
        if (isSetValue()) {
            sb.append("value:");
            if (this.value == null) {
                sb.append("null");
            } else {
                sb.append(this.value);
            }
            first = false;
        }
        if (!first) {
            sb.append(", ");
        }
        sb.append("ts:");
        sb.append(this.ts);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("guid:");
        if (this.guid == null) {
            sb.append("null");
        } else {
            sb.append(this.guid);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws ProtocolException2 {
        // Only guid is checked; a missing value or an unset ts passes validation.
        if (guid == null) {
            throw new ProtocolException2("Required field 'guid' was not present! Struct: " + toString());
        }
    }

    private void writeToStream(ObjectOutputStream out) throws IOException {
        try {
            write(new BinaryCodec(new StreamTransport(out)));
        } catch (ProtocolException te) {
            throw new IOException(te.getMessage());
        }
    }

    private void readFromStream(ObjectInputStream in) throws IOException {
        try {
            // The flag byte is reset first, so a ts flag from before the read cannot survive it.
            this.setFieldsBitmap = 0;
            read(new BinaryCodec(new StreamTransport(in)));
        } catch (ProtocolException te) {
            throw new IOException(te.getMessage());
        }
    }

}
