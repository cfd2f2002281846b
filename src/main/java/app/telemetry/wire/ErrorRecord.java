/*
 * Holds one error entry made of a timestamp, a context string and an optional source value, and
 * reads or writes it through a Protocol. read and write look up the protocol's scheme class in
 * SCHEMES and hand the record to a scheme built by the matching factory, which does the
 * field-by-field work. Whether ts is set is kept in bit 0 of fieldsBits, because a primitive long
 * cannot be null. context and source count as set whenever they are non-null.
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

public class ErrorRecord implements Struct, Serializable, Cloneable {
    private static final int DEFAULT_FLAG = 0;
    /**
     * Read-only field metadata built in the static block: ts and context get flag byte 1, source
     * gets 2.
     */
    public static final Map<ExtraField, FieldMeta> METADATA_MAP;
    /**
     * Maps a scheme base class to its factory. A protocol whose getScheme class is not a key makes
     * get return null, so read or write then throws NullPointerException.
     */
    private static final Map<Class<? extends Scheme>, ImprintSourceFactory> SCHEMES = new HashMap();
    static final StructDescriptor STRUCT_DESC = new StructDescriptor("Error");
    static final FieldHeader TS_FIELD_DESC = new FieldHeader("ts", (byte) 10, (short) 1);
    static final FieldHeader CONTEXT_FIELD_DESC = new FieldHeader("context", (byte) 11, (short) 2);
    static final FieldHeader SOURCE_FIELD_DESC = new FieldHeader("source", (byte) 8, (short) 3);
    /**
     * Only bit 0 is used in this class, and it marks ts as set.
     */
    private byte fieldsBits = 0;
    public String context;
    public EnumConverter source;
    public long ts;
    private ExtraField[] optionalFields = {ExtraField.SOURCE};

    static {
        SCHEMES.put(BinaryStruct.class, new ErrorRecordStandardSchemeFactory());
        SCHEMES.put(AbstractCodec.class, new ErrorRecordTupleSchemeFactory());
        // The raw EnumMap is wrapped read-only before being published and registered with
        // FieldMeta under ErrorRecord.class.
        Map enumMap = new EnumMap(ExtraField.class);
        enumMap.put(ExtraField.TS, new FieldMeta("ts", (byte) 1, new TaggedValue((byte) 10)));
        enumMap.put(ExtraField.CONTEXT, new FieldMeta("context", (byte) 1, new TaggedValue((byte) 11)));
        enumMap.put(ExtraField.SOURCE, new FieldMeta("source", (byte) 2, new EnumTypedValue((byte) 16, EnumConverter.class)));
        METADATA_MAP = Collections.unmodifiableMap(enumMap);
        FieldMeta.register(ErrorRecord.class, METADATA_MAP);
    }

    @Override
    public FieldIdEnum fieldForId(int fieldId) {
        return findByThriftId(fieldId);
    }

    @Override
    public Struct deepCopy() {
        return copy();
    }

    public ErrorRecord() {
    }

    /**
     * fieldsBits is copied so the copy reports ts as set exactly when the original did. The String
     * and enum references are shared, not duplicated.
     */
    public ErrorRecord(ErrorRecord other) {
        this.fieldsBits = other.fieldsBits;
        this.ts = other.ts;
        if (other.isSetContext()) {
            this.context = other.context;
        }
        if (other.isSetSource()) {
            this.source = other.source;
        }
    }

    /**
     * Only ts is marked set here. context counts as set only if the argument is non-null, and
     * source stays null.
     */
    public ErrorRecord(long ts, String context) {
        this();
        this.ts = ts;
        setTsIsSet(true);
        this.context = context;
    }

    public ErrorRecord copy() {
        return new ErrorRecord(this);
    }

    /**
     * Clears the ts bit as well as zeroing the value, so isSetTs is false afterwards. validate
     * then fails because context is null.
     */
    @Override
    public void clear() {
        setTsIsSet(false);
        this.ts = 0;
        this.context = null;
        this.source = null;
    }

    public long getTs() {
        return this.ts;
    }

    public ErrorRecord setTs(long ts) {
        this.ts = ts;
        setTsIsSet(true);
        return this;
    }

    /**
     * Clears bit 0 only, so getTs still returns the old value while isSetTs reports false.
     */
    public void unsetTs() {
        this.fieldsBits = ByteUtils.clearBit(this.fieldsBits, 0);
    }

    public boolean isSetTs() {
        return ByteUtils.testBit(this.fieldsBits, 0);
    }

    public void setTsIsSet(boolean isSet) {
        this.fieldsBits = ByteUtils.setBit(this.fieldsBits, 0, isSet);
    }

    public String getContext() {
        return this.context;
    }

    public ErrorRecord setContext(String context) {
        this.context = context;
        return this;
    }

    public void unsetContext() {
        this.context = null;
    }

    public boolean isSetContext() {
        return this.context != null;
    }

    /**
     * Passing true has no effect, because context presence comes from a non-null value rather than
     * from a flag.
     */
    public void setContextIsSet(boolean isSet) {
        if (!isSet) {
            this.context = null;
        }
    }

    public EnumConverter getSource() {
        return this.source;
    }

    public ErrorRecord setSource(EnumConverter source) {
        this.source = source;
        return this;
    }

    public void unsetSource() {
        this.source = null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public void setSourceIsSet(boolean isSet) {
        if (!isSet) {
            this.source = null;
        }
    }

    public ExtraField findByThriftId(int fieldId) {
        return ExtraField.fromCode(fieldId);
    }

    @Override
    public void read(Protocol protocol) throws ProtocolException {
        SCHEMES.get(protocol.getScheme()).getScheme().read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) throws ProtocolException2 {
        SCHEMES.get(protocol.getScheme()).getScheme().write(protocol, this);
    }

    /**
     * ts is printed even when its bit is clear, and shows 0 after clear. source appears only when
     * it is non-null. For example, ts 7, context "x" and no source gives Error(ts:7, context:x).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Error(");
        sb.append("ts:");
        sb.append(this.ts);
        sb.append(", ");
        sb.append("context:");
        if (this.context == null) {
            sb.append("null");
        } else {
            sb.append(this.context);
        }
        if (isSetSource()) {
            sb.append(", ");
            sb.append("source:");
            if (this.source == null) {
                sb.append("null");
            } else {
                sb.append(this.source);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only context is checked, so a record without ts or source still passes.
     */
    public void validate() throws ProtocolException2 {
        if (this.context == null) {
            throw new ProtocolException2("Required field 'context' was not present! Struct: " + toString());
        }
    }

    private void writeStream(ObjectOutputStream objectOutputStream) throws IOException {
        try {
            write(new BinaryCodec(new StreamTransport(objectOutputStream)));
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void readStream(ObjectInputStream objectInputStream) throws IOException {
        try {
            // Presence bits are reset before reading, so a ts flag from earlier state cannot
            // survive when the stream lacks ts.
            this.fieldsBits = (byte) 0;
            read(new BinaryCodec(new StreamTransport(objectInputStream)));
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage());
        }
    }
}
