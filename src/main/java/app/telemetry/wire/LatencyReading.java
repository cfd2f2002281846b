/*
 * Holds one latency reading, an int latency and a long interval, with a flags byte whose bits 0
 * and 1 record whether each field has been assigned. Setters and the two-value constructor store a
 * value and raise its flag, while unset methods lower only the flag. read and write choose a
 * scheme factory from SERIALIZERS by the protocol's scheme class, and Java serialization reuses
 * them over a BinaryCodec.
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

/**
 * Struct row: Latent.
 *
 * (field latency, type I32)
 * (field interval, type I64)
 */
public class LatencyReading implements Struct, Serializable, Cloneable {
    private static final int LATENCY_BIT = 0;
    private static final int INTERVAL_BIT = 1;

    static final StructDescriptor DESCRIPTOR = new StructDescriptor("Latent");

    /**
     * Each header gives the name, type code and field id; the type codes equal the TaggedValue
     * codes used in FIELD_MAP.
     */
    static final FieldHeader LATENCY_META = new FieldHeader("latency", (byte) 8, (short) 1);
    static final FieldHeader INTERVAL_META = new FieldHeader("interval", (byte) 10, (short) 2);

    /**
     * Only BinaryStruct.class and AbstractCodec.class are keys, so a protocol must report one of
     * these from getScheme for read or write to find a factory.
     */
    private static final Map<Class<? extends Scheme>, ImprintSourceFactory> SERIALIZERS;

    static {
        Map<Class<? extends Scheme>, ImprintSourceFactory> serializers = new HashMap<>();
        serializers.put(BinaryStruct.class, new LatencyStandardSchemeFactory());
        serializers.put(AbstractCodec.class, new LatencyTupleSchemeFactory());
        SERIALIZERS = serializers;
    }

    public static final Map<PageField, FieldMeta> FIELD_MAP;

    static {
        // Keyed by PageField in enum order, then wrapped unmodifiable and registered under
        // LatencyReading.class.
        Map<PageField, FieldMeta> fields = new EnumMap<PageField, FieldMeta>(PageField.class);
        fields.put(PageField.LATENCY, new FieldMeta("latency", (byte) 1, new TaggedValue((byte) 8)));
        fields.put(PageField.INTERVAL, new FieldMeta("interval", (byte) 1, new TaggedValue((byte) 10)));
        FIELD_MAP = Collections.unmodifiableMap(fields);
        FieldMeta.register(LatencyReading.class, FIELD_MAP);
    }

    /**
     * Presence bits: LATENCY_BIT for latency, INTERVAL_BIT for interval; 0 means neither field was
     * assigned.
     */
    private byte flags = 0;

    public int latency;
    public long interval;

    @Override
    public FieldIdEnum fieldForId(int id) {
        return fieldOf(id);
    }

    @Override
    public Struct deepCopy() {
        return copy();
    }

    public LatencyReading() {
    }

    /**
     * Copies the flags along with both primitive values, so presence carries over to the copy.
     */
    public LatencyReading(final LatencyReading other) {
        this.flags = other.flags;
        this.latency = other.latency;
        this.interval = other.interval;
    }

    public LatencyReading(
            final int latency, final long interval) {
        this();
        this.latency = latency;
        setLatencySet(true);
        this.interval = interval;
        setIntervalSet(true);
    }

    public LatencyReading copy() {
        return new LatencyReading(this);
    }

    @Override
    public void clear() {
        // Both flags are lowered and both values zeroed, leaving the instance as if newly built.
        setLatencySet(false);
        this.latency = 0;
        setIntervalSet(false);
        this.interval = 0L;
    }

    public int getLatency() {
        return this.latency;
    }

    public LatencyReading setLatency(final int value) {
        this.latency = value;
        setLatencySet(true);
        return this;
    }

    /**
     * Lowers the flag only; latency keeps its value.
     */
    public void unsetLatency() {
        this.flags = ByteUtils.clearBit(flags, LATENCY_BIT);
    }

    /**
     * Returns true if field latency is set (has been assigned a value) and false otherwise
     */
    public boolean isLatencySet() {
        return ByteUtils.testBit(flags, LATENCY_BIT);
    }

    public void setLatencySet(final boolean set) {
        this.flags = ByteUtils.setBit(flags, LATENCY_BIT, set);
    }

    public long getInterval() {
        return this.interval;
    }

    public LatencyReading setInterval(final long value) {
        this.interval = value;
        setIntervalSet(true);
        return this;
    }

    public void unsetInterval() {
        this.flags = ByteUtils.clearBit(flags, INTERVAL_BIT);
    }

    /**
     * Returns true if field interval is set (has been assigned a value) and false otherwise
     */
    public boolean hasInterval() {
        return ByteUtils.testBit(flags, INTERVAL_BIT);
    }

    public void setIntervalSet(final boolean set) {
        this.flags = ByteUtils.setBit(flags, INTERVAL_BIT, set);
    }

    /**
     * @param id of a field
     * @return field for the specified id
     */
    public PageField fieldOf(final int id) {
        // Delegates to PageField.findByThriftId; fieldForId goes through this method as well.
        return PageField.findByThriftId(id);
    }

    /**
     * Read the object from the given protocol
     */
    @Override
    public void read(Protocol iprot) throws ProtocolException {
        SERIALIZERS.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Write the object to the given protocol
     */
    @Override
    public void write(Protocol oprot) throws ProtocolException2 {
        // Chooses the factory by the class oprot.getScheme returns and lets its scheme encode this
        // instance; a protocol that reports AbstractCodec.class, as BitSetCodec does, gets the
        // tuple factory.
        SERIALIZERS.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Values are printed without checking the presence flags.
        final StringBuilder sb = new StringBuilder("Latent(");
        sb.append("latency");
        sb.append(":");
        sb.append(this.latency);
        sb.append(", ");
        sb.append("interval");
        sb.append(":");
        sb.append(this.interval);
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            // The struct's own encoding is written into the object stream in place of default
            // field serialization; any ProtocolException is rethrown as an IOException with only
            // its message.
            write(new BinaryCodec(new StreamTransport(out)));
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException {
        try {
            // Field initializers are skipped during deserialization, so flags is reset explicitly
            // before decoding.
            this.flags = 0;
            read(new BinaryCodec(new StreamTransport(in)));
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage());
        }
    }
}
