/*
 * Holds one location row of two doubles and a long, plus a byte of presence flags that records
 * which fields have been assigned. Setters and the full constructor store a value and raise its
 * flag, while unset methods lower only the flag. Reading and writing pick a scheme factory from
 * SERIALIZERS by the scheme class the protocol reports, and Java serialization goes through that
 * same path over a BinaryCodec.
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
 * Struct row: Location.
 * <p>
 * (field lat, type: double)
 * (field lng, type: double)
 * (field ts,  type: I64)
 */
public class GeoLocation implements Struct, Serializable, Cloneable {

    /**
     * Bit positions inside presenceFlags, one per field: lat 0, lng 1, ts 2.
     */
    private static final int LNG_BIT = 1;
    private static final int TS_BIT = 2;
    private static final int LAT_BIT = 0;

    static final StructDescriptor DESCRIPTOR = new StructDescriptor("Location");
    /**
     * Each header holds the field name, a type code and the field id; the type codes match the
     * TaggedValue codes in FIELD_INFO below.
     */
    static final FieldHeader LAT_META = new FieldHeader("lat", (byte) 4, (short) 1);
    static final FieldHeader LNG_META = new FieldHeader("lng", (byte) 4, (short) 2);
    static final FieldHeader TS_META = new FieldHeader("ts", (byte) 10, (short) 3);

    /**
     * Keyed by the class a protocol returns from getScheme. Only BinaryStruct.class and
     * AbstractCodec.class have entries, so read and write can only look up one of these two.
     */
    private static final Map<Class<? extends Scheme>, ImprintSourceFactory> SERIALIZERS;

    static {
        Map<Class<? extends Scheme>, ImprintSourceFactory> schemes = new HashMap<>();
        schemes.put(BinaryStruct.class, new GeoLocationStandardSchemeFactory());
        // BitSetCodec reports AbstractCodec.class and is served by GeoLocationTupleSchemeFactory.
        schemes.put(AbstractCodec.class, new GeoLocationTupleSchemeFactory());
        SERIALIZERS = schemes;
    }

    public static final Map<LocationField, FieldMeta> FIELD_INFO;

    static {
        // The EnumMap keeps entries in LocationField order; it is wrapped unmodifiable and
        // registered under GeoLocation.class so metadata lookups by class find it.
        Map<LocationField, FieldMeta> fields = new EnumMap<LocationField, FieldMeta>(LocationField.class);
        fields.put(LocationField.LAT, new FieldMeta("lat", (byte) 1, new TaggedValue((byte) 4)));
        fields.put(LocationField.LNG, new FieldMeta("lng", (byte) 1, new TaggedValue((byte) 4)));
        fields.put(LocationField.TS, new FieldMeta("ts", (byte) 1, new TaggedValue((byte) 10)));
        FIELD_INFO = Collections.unmodifiableMap(fields);
        FieldMeta.register(GeoLocation.class, FIELD_INFO);
    }

    /**
     * A set bit means the matching field was assigned; it starts at 0, so a new instance has no
     * fields present.
     */
    private byte presenceFlags = 0;

    public double lat;
    public double lng;
    public long ts;

    @Override
    public FieldIdEnum fieldForId(int fieldId) {
        return fieldOf(fieldId);
    }

    @Override
    public Struct deepCopy() {
        return copy();
    }

    public GeoLocation() {
    }

    /**
     * Copies the flags and all three primitive values, so the copy shares no state with the
     * original.
     */
    public GeoLocation(final GeoLocation another) {
        this.presenceFlags = another.presenceFlags;
        this.lat = another.lat;
        this.lng = another.lng;
        this.ts = another.ts;
    }

    public GeoLocation(
            double lat, double lng, long ts) {

        // Each value is stored and its flag raised, so all three fields count as present.
        this();
        this.lat = lat;
        setLatSet(true);
        this.lng = lng;
        setLngSet(true);
        this.ts = ts;
        setTsSet(true);
    }

    public GeoLocation copy() {
        return new GeoLocation(this);
    }

    @Override
    public void clear() {
        // Lowers each flag and zeroes each value.
        setLatSet(false);
        this.lat = 0;
        setLngSet(false);
        this.lng = 0;
        setTsSet(false);
        this.ts = 0;
    }

    public double getLat() {
        return this.lat;
    }

    public GeoLocation setLat(double value) {
        this.lat = value;
        setLatSet(true);
        return this;
    }

    /**
     * Only the flag is lowered; lat keeps its last value and getLat still returns it.
     */
    public void unsetLat() {
        this.presenceFlags = ByteUtils.clearBit(presenceFlags, LAT_BIT);
    }

    public boolean isLatSet() {
        return ByteUtils.testBit(presenceFlags, LAT_BIT);
    }

    public void setLatSet(boolean state) {
        this.presenceFlags = ByteUtils.setBit(presenceFlags, LAT_BIT, state);
    }

    public double getLng() {
        return this.lng;
    }

    public GeoLocation setLng(double value) {
        this.lng = value;
        setLngSet(true);
        return this;
    }

    public void unsetLng() {
        this.presenceFlags = ByteUtils.clearBit(presenceFlags, LNG_BIT);
    }

    public boolean hasLng() {
        return ByteUtils.testBit(presenceFlags, LNG_BIT);
    }

    public void setLngSet(boolean state) {
        this.presenceFlags = ByteUtils.setBit(presenceFlags, LNG_BIT, state);
    }

    public long getTs() {
        return this.ts;
    }

    public GeoLocation setTs(long value) {
        this.ts = value;
        setTsSet(true);
        return this;
    }

    public void unsetTs() {
        this.presenceFlags = ByteUtils.clearBit(presenceFlags, TS_BIT);
    }

    public boolean hasTs() {
        return ByteUtils.testBit(presenceFlags, TS_BIT);
    }

    public void setTsSet(boolean state) {
        this.presenceFlags = ByteUtils.setBit(presenceFlags, TS_BIT, state);
    }

    public LocationField fieldOf(int id) {
        return LocationField.findByThriftId(id);
    }

    /**
     * Read the object from the given protocol
     */
    @Override
    public void read(Protocol iprot) throws ProtocolException {
        // Looks up the factory by the protocol's scheme class and hands decoding of this instance
        // to the scheme it builds.
        SERIALIZERS.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Write the object to the given protocol
     */
    @Override
    public void write(Protocol oprot) throws ProtocolException2 {
        SERIALIZERS.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Prints all three values whether or not their flags are set.
        return "Location("
                + "lat" + ":" + this.lat
                + ", "
                + "lng" + ":" + this.lng
                + ", "
                + "ts" + ":" + this.ts
                + ")";
    }

    public void validate() {
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        try {
            // Replaces default field serialization with the struct's own encoding over the object
            // stream; a ProtocolException becomes an IOException that carries only its message.
            write(new BinaryCodec(new StreamTransport(oos)));
        } catch (ProtocolException te) {
            throw new IOException(te.getMessage());
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException {
        try {
            // Field initializers do not run during deserialization, so the flags are reset here
            // before decoding.
            this.presenceFlags = 0;
            read(new BinaryCodec(new StreamTransport(ois)));
        } catch (ProtocolException te) {
            throw new IOException(te.getMessage());
        }
    }
}
