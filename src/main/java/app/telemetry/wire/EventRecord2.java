/*
 * Holds one named event with a map of properties, a timestamp, and optional duration and acc
 * values, and reads or writes it through the scheme registered for the protocol's scheme class.
 * Presence of the three primitive fields is kept as bits in fieldsBits, while name and properties
 * count as set when non-null. The copy constructor rebuilds every property, so copies share no
 * EventProperty objects. The constructor and setProperties store the caller's map as-is, and
 * getProperties returns this record's map itself.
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

public class EventRecord2 implements Struct, Serializable, Cloneable {
    /**
     * Bit positions in fieldsBits. With duration and ts set, fieldsBits is 0b101 = 5.
     */
    private static final int ACC_BIT = 1;
    /**
     * Read-only metadata from the static block: name, properties and ts get flag byte 1, and
     * duration and acc get 2.
     */
    public static final Map<EventRecordField, FieldMeta> METADATA_MAP;
    private static final Map<Class<? extends Scheme>, ImprintSourceFactory> SCHEMES = new HashMap();
    static final StructDescriptor STRUCT_DESC = new StructDescriptor("Event");
    private static final int TS_BIT = 2;
    static final FieldHeader NAME_FIELD_DESC = new FieldHeader("name", (byte) 11, (short) 1);
    static final FieldHeader PROPERTIES_FIELD_DESC = new FieldHeader("properties", (byte) 13, (short) 2);
    static final FieldHeader DURATION_FIELD_DESC = new FieldHeader("duration", (byte) 10, (short) 3);
    static final FieldHeader ACC_FIELD_DESC = new FieldHeader("acc", (byte) 8, (short) 4);
    static final FieldHeader TS_FIELD_DESC = new FieldHeader("ts", (byte) 10, (short) 5);
    private static final int DURATION_BIT = 0;
    /**
     * Holds the presence bits for duration, acc and ts. name and properties have no bit here.
     */
    private byte fieldsBits = 0;
    public int acc;
    public long duration;
    public String name;
    /**
     * Lists the two fields whose metadata flag is 2.
     */
    private EventRecordField[] optionalFields = {EventRecordField.DURATION, EventRecordField.ACC};
    public Map<String, EventProperty> properties;
    public long ts;

    static {
        SCHEMES.put(BinaryStruct.class, new EventRecord2StandardSchemeFactory());
        SCHEMES.put(AbstractCodec.class, new EventRecord2TupleSchemeFactory());
        Map enumMap = new EnumMap(EventRecordField.class);
        enumMap.put(EventRecordField.NAME, new FieldMeta("name", (byte) 1, new TaggedValue((byte) 11)));
        // Describes properties as a map whose keys carry type code 11 and whose values are
        // EventProperty structs.
        enumMap.put(EventRecordField.PROPERTIES, new FieldMeta("properties", (byte) 1, new BinaryPair((byte) 13, new TaggedValue((byte) 11), new StructValueMeta((byte) 12, EventProperty.class))));
        enumMap.put(EventRecordField.DURATION, new FieldMeta("duration", (byte) 2, new TaggedValue((byte) 10)));
        enumMap.put(EventRecordField.ACC, new FieldMeta("acc", (byte) 2, new TaggedValue((byte) 8)));
        enumMap.put(EventRecordField.TS, new FieldMeta("ts", (byte) 1, new TaggedValue((byte) 10)));
        METADATA_MAP = Collections.unmodifiableMap(enumMap);
        FieldMeta.register(EventRecord2.class, METADATA_MAP);
    }

    @Override
    public FieldIdEnum fieldForId(int fieldId) {
        return findByThriftId(fieldId);
    }

    @Override
    public Struct deepCopy() {
        return copy();
    }

    public EventRecord2() {
    }

    /**
     * fieldsBits is copied whole, so the primitive fields copied unconditionally below keep the
     * same set or unset state as in the original.
     */
    public EventRecord2(EventRecord2 other) {
        this.fieldsBits = other.fieldsBits;
        if (other.isSetName()) {
            this.name = other.name;
        }
        if (other.isSetProperties()) {
            // Builds a fresh HashMap and rebuilds each value with the EventProperty copy
            // constructor, so editing a property in the copy leaves the original unchanged. Keys
            // are shared String references.
            Map<String, EventProperty> propertiesCopy = new HashMap<>();
            for (Map.Entry<String, EventProperty> entry : other.properties.entrySet()) {
                String key = entry.getKey();
                EventProperty property = entry.getValue();
                propertiesCopy.put(key, new EventProperty(property));
            }
            this.properties = propertiesCopy;
        }
        this.duration = other.duration;
        this.acc = other.acc;
        this.ts = other.ts;
    }

    /**
     * Only ts is marked set. duration and acc stay unset, and the given map is stored by reference
     * rather than copied.
     */
    public EventRecord2(String name, Map<String, EventProperty> properties, long ts) {
        this();
        this.name = name;
        this.properties = properties;
        this.ts = ts;
        setTsIsSet(true);
    }

    public EventRecord2 copy() {
        return new EventRecord2(this);
    }

    /**
     * Afterwards all three presence bits are 0, and validate fails on the null name.
     */
    @Override
    public void clear() {
        this.name = null;
        this.properties = null;
        setDurationIsSet(false);
        this.duration = 0;
        setAccIsSet(false);
        this.acc = 0;
        setTsIsSet(false);
        this.ts = 0;
    }

    public String getName() {
        return this.name;
    }

    public EventRecord2 setName(String name) {
        this.name = name;
        return this;
    }

    public void unsetName() {
        this.name = null;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public void setNameIsSet(boolean isSet) {
        if (!isSet) {
            this.name = null;
        }
    }

    /**
     * A null map counts as size 0, so callers need no null check.
     */
    public int getPropertiesSize() {
        return this.properties == null ? 0 : this.properties.size();
    }

    /**
     * Creates the map on the first put. A duplicate key replaces the earlier value, as HashMap.put
     * does.
     */
    public void putToProperties(String key, EventProperty val) {
        if (this.properties == null) {
            this.properties = new HashMap();
        }
        this.properties.put(key, val);
    }

    /**
     * Returns this record's map, or null when unset. Changes made through the returned reference
     * change this record.
     */
    public Map<String, EventProperty> getProperties() {
        return this.properties;
    }

    public EventRecord2 setProperties(Map<String, EventProperty> properties) {
        this.properties = properties;
        return this;
    }

    public void unsetProperties() {
        this.properties = null;
    }

    public boolean isSetProperties() {
        return this.properties != null;
    }

    public void setPropertiesIsSet(boolean isSet) {
        if (!isSet) {
            this.properties = null;
        }
    }

    public long getDuration() {
        return this.duration;
    }

    public EventRecord2 setDuration(long duration) {
        this.duration = duration;
        setDurationIsSet(true);
        return this;
    }

    /**
     * Clears only the duration bit. The stored value stays and getDuration still returns it.
     */
    public void unsetDuration() {
        this.fieldsBits = ByteUtils.clearBit(this.fieldsBits, DURATION_BIT);
    }

    public boolean isSetDuration() {
        return ByteUtils.testBit(this.fieldsBits, DURATION_BIT);
    }

    public void setDurationIsSet(boolean isSet) {
        this.fieldsBits = ByteUtils.setBit(this.fieldsBits, DURATION_BIT, isSet);
    }

    public int getAcc() {
        return this.acc;
    }

    /**
     * Sets bit 1. With only acc set, fieldsBits becomes 2; adding ts makes it 6.
     */
    public EventRecord2 setAcc(int acc) {
        this.acc = acc;
        setAccIsSet(true);
        return this;
    }

    public void unsetAcc() {
        this.fieldsBits = ByteUtils.clearBit(this.fieldsBits, ACC_BIT);
    }

    public boolean isSetAcc() {
        return ByteUtils.testBit(this.fieldsBits, ACC_BIT);
    }

    public void setAccIsSet(boolean isSet) {
        this.fieldsBits = ByteUtils.setBit(this.fieldsBits, ACC_BIT, isSet);
    }

    public long getTs() {
        return this.ts;
    }

    public EventRecord2 setTs(long ts) {
        this.ts = ts;
        setTsIsSet(true);
        return this;
    }

    public void unsetTs() {
        this.fieldsBits = ByteUtils.clearBit(this.fieldsBits, TS_BIT);
    }

    public boolean isSetTs() {
        return ByteUtils.testBit(this.fieldsBits, TS_BIT);
    }

    public void setTsIsSet(boolean isSet) {
        this.fieldsBits = ByteUtils.setBit(this.fieldsBits, TS_BIT, isSet);
    }

    public EventRecordField findByThriftId(int fieldId) {
        return EventRecordField.fromCode(fieldId);
    }

    @Override
    public void read(Protocol protocol) throws ProtocolException {
        // Looks up the factory for the protocol's scheme class and builds a new scheme just for
        // this read.
        SCHEMES.get(protocol.getScheme()).getScheme().read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) throws ProtocolException2 {
        SCHEMES.get(protocol.getScheme()).getScheme().write(protocol, this);
    }

    /**
     * duration and acc appear only when their bits are set, but ts is always printed, as 0 after
     * clear. For example, name "open", an empty map and ts 3 gives Event(name:open, properties:{},
     * ts:3).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Event(");
        sb.append("name:");
        if (this.name == null) {
            sb.append("null");
        } else {
            sb.append(this.name);
        }
        sb.append(", ");
        sb.append("properties:");
        if (this.properties == null) {
            sb.append("null");
        } else {
            sb.append(this.properties);
        }
        if (isSetDuration()) {
            sb.append(", ");
            sb.append("duration:");
            sb.append(this.duration);
        }
        if (isSetAcc()) {
            sb.append(", ");
            sb.append("acc:");
            sb.append(this.acc);
        }
        sb.append(", ");
        sb.append("ts:");
        sb.append(this.ts);
        sb.append(")");
        return sb.toString();
    }

    /**
     * name is checked before properties, so when both are null the message names only name. ts,
     * duration and acc are not checked here.
     */
    public void validate() throws ProtocolException2 {
        if (this.name == null) {
            throw new ProtocolException2("Required field 'name' was not present! Struct: " + toString());
        } else if (this.properties == null) {
            throw new ProtocolException2("Required field 'properties' was not present! Struct: " + toString());
        }
    }

    /**
     * Turns a ProtocolException into an IOException that keeps only its message.
     */
    private void writeStream(ObjectOutputStream objectOutputStream) throws IOException {
        try {
            write(new BinaryCodec(new StreamTransport(objectOutputStream)));
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void readStream(ObjectInputStream objectInputStream) throws IOException {
        try {
            // All presence bits are reset first, so flags from earlier state cannot survive for
            // fields the stream does not contain.
            this.fieldsBits = (byte) 0;
            read(new BinaryCodec(new StreamTransport(objectInputStream)));
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage());
        }
    }
}
