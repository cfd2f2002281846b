/*
 * Holds an identity string, a timestamp and a version number, and routes their encoding to one of
 * two schemes. read and write look up the factory by the class the protocol reports from
 * getScheme: BinaryStruct selects the field-tagged standard scheme and AbstractCodec the
 * positional tuple scheme. Identity counts as present when it is non-null. ts and version keep
 * their presence in bits of setBits, because a primitive has no empty value.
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

public class IdSnapshot implements Struct, Serializable, Cloneable {
    @Override
    public FieldIdEnum fieldForId(int fieldId) {
        return getFieldById(fieldId);
    }

    @Override
    public Struct deepCopy() {
        return copy();
    }

    static final StructDescriptor STRUCT_DESC = new StructDescriptor("IdSnapshot");
    
    static final FieldHeader IDENTITY_FIELD_DESC = new FieldHeader("identity", TypeCodes.TYPE_STRING, (short)1);
    static final FieldHeader TS_FIELD_DESC = new FieldHeader("ts", TypeCodes.TYPE_I64, (short)2);
    static final FieldHeader VERSION_FIELD_DESC = new FieldHeader("version", TypeCodes.TYPE_I32, (short)3);

    /**
     * Keyed by scheme class; each read or write builds a fresh scheme from the matching factory.
     */
    private static final Map<Class<? extends Scheme>, ImprintSourceFactory> SCHEME_FACTORIES = new HashMap<Class<? extends Scheme>, ImprintSourceFactory>();
    static {
        SCHEME_FACTORIES.put(BinaryStruct.class, new IdSnapshotStandardSchemeFactory());
        SCHEME_FACTORIES.put(AbstractCodec.class, new IdSnapshotTupleSchemeFactory());
    }

    /**
     * Bit 0 (TS_ISSET_ID) flags ts and bit 1 (VERSION_ISSET_ID) flags version. For example, a
     * value of 3 means both are set.
     */
    private byte setBits = 0;
    private static final int TS_ISSET_ID = 0;
    private static final int VERSION_ISSET_ID = 1;

    public static final Map<IdSnapshotField, FieldMeta> METADATA_MAP;

    public String identity; 
    public long ts; 
    public int version; 
    public IdSnapshot() {

    }

    /**
     * Copies setBits too, so the copy reports the same set flags. identity is shared by reference,
     * which is harmless for an immutable String.
     */
    public IdSnapshot(IdSnapshot other) {
        setBits = other.setBits;
        if (other.isSetIdentity()) {
            this.identity = other.identity;
        }
        
        this.ts = other.ts;
        
        this.version = other.version;
    }

    /**
     * Marks ts and version as set. identity counts as set exactly when the passed string is
     * non-null.
     */
    public IdSnapshot(String identity, long ts, int version) {
        this();
        this.identity = identity;
        this.ts = ts;
        setTsIsSet(true);
        this.version = version;
        setVersionIsSet(true);
    }


    public IdSnapshot copy() {
        return new IdSnapshot (this);
    }

    /**
     * Resets the values as well as the flags, so the getters return null and zero afterwards.
     */
    @Override
    public void clear() {
        this.identity = null;
        setTsIsSet(false);
        this.ts = 0;
        setVersionIsSet(false);
        this.version = 0;
    }

    public String getIdentity() {
        return this.identity;
    }

    public IdSnapshot setIdentity(String identity) {
        this.identity = identity;
        return this;
    }

    public void unsetIdentity() {
        this.identity = null;
    }

    public boolean isSetIdentity() {
        return this.identity != null;
    }

    /**
     * Passing true changes nothing. identity only becomes set by assigning a non-null value, which
     * the schemes do before calling this.
     */
    public void setIdentityIsSet(boolean value) {
        if (!value) {
            this.identity = null;
        }
    }

    public long getTs() {
        return this.ts;
    }

    public IdSnapshot setTs(long ts) {
        this.ts = ts;
        setTsIsSet(true);
        return this;
    }

    /**
     * Clears only the flag. The stored ts value remains, and getTs and toString still return it.
     */
    public void unsetTs() {
        setBits = ByteUtils.clearBit(setBits, TS_ISSET_ID);
    }

    public boolean isSetTs() {
        return ByteUtils.testBit(setBits, TS_ISSET_ID);
    }

    public void setTsIsSet(boolean value) {
        setBits = ByteUtils.setBit(setBits, TS_ISSET_ID, value);
    }

    public int getVersion() {
        return this.version;
    }

    public IdSnapshot setVersion(int version) {
        this.version = version;
        setVersionIsSet(true);
        return this;
    }

    public void unsetVersion() {
        setBits = ByteUtils.clearBit(setBits, VERSION_ISSET_ID);
    }

    public boolean isSetVersion() {
        return ByteUtils.testBit(setBits, VERSION_ISSET_ID);
    }

    public void setVersionIsSet(boolean value) {
        setBits = ByteUtils.setBit(setBits, VERSION_ISSET_ID, value);
    }

    public IdSnapshotField getFieldById(int fieldId) {
        return IdSnapshotField.findById(fieldId);
    }


    static {
        // Built in an EnumMap and wrapped as unmodifiable before FieldMeta.register sees it, so
        // the registered map cannot change later.
        Map<IdSnapshotField, FieldMeta> tmpMap = new EnumMap<IdSnapshotField, FieldMeta>(IdSnapshotField.class);
        tmpMap.put(IdSnapshotField.IDENTITY, new FieldMeta("identity", (byte)1,
                new TaggedValue(TypeCodes.TYPE_STRING)));
        tmpMap.put(IdSnapshotField.TS, new FieldMeta("ts", (byte)1,
                new TaggedValue(TypeCodes.TYPE_I64)));
        tmpMap.put(IdSnapshotField.VERSION, new FieldMeta("version", (byte)1,
                new TaggedValue(TypeCodes.TYPE_I32)));
        METADATA_MAP = Collections.unmodifiableMap(tmpMap);
        FieldMeta.register(IdSnapshot.class, METADATA_MAP);
    }

    @Override
    public void read(Protocol iprot) throws ProtocolException {
        // The protocol chooses the scheme, not this object, so the same struct can be read from
        // either layout.
        SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(Protocol oprot) throws ProtocolException2 {
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // ts and version are printed whether or not their flags are set.
        StringBuilder sb = new StringBuilder("IdSnapshot(");
        boolean first = true;

        sb.append("identity:");
        if (this.identity == null) {
            sb.append("null");
        } else {
            sb.append(this.identity);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("ts:");
        sb.append(this.ts);
        first = false;
        if (!first) sb.append(", ");
        sb.append("version:");
        sb.append(this.version);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks identity only. Missing ts or version cannot be seen here, since their flags, not
     * their values, show absence; the standard scheme's read checks them instead.
     */
    public void validate() throws ProtocolException2 {
        if (identity == null) {
            throw new ProtocolException2("Required field 'identity' was not present! Struct: " + toString());
        }
    }

    /**
     * Encodes with a BinaryCodec over the object stream, and turns a ProtocolException into an
     * IOException that keeps only its message.
     */
    private void writeToStream(ObjectOutputStream out) throws IOException {
        try {
            write(new BinaryCodec(new StreamTransport(out)));
        } catch (ProtocolException te) {
            throw new IOException(te.getMessage());
        }
    }

    private void readFromStream(ObjectInputStream in) throws IOException {
        try {
            // Clears both flags first, so after decoding only the fields actually found in the
            // stream count as set, and no flag-based required-field check can pass on stale bits.
            setBits = 0;
            read(new BinaryCodec(new StreamTransport(in)));
        } catch (ProtocolException te) {
            throw new IOException(te.getMessage());
        }
    }

}
