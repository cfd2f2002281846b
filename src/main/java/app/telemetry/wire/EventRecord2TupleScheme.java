/*
 * Encodes and decodes an EventRecord2 in the compact tuple layout. Required fields go out in a
 * fixed order with no field ids, and a two-bit set then records which optional fields follow.
 * write and read must keep exactly the same order, because nothing in the stream labels a value.
 */
package app.telemetry.wire;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

class EventRecord2TupleScheme extends AbstractCodec<EventRecord2> {

    @Override
    public void write(Protocol prot, EventRecord2 struct) throws ProtocolException2 {
        BitSetCodec oprot = (BitSetCodec) prot;
        oprot.writeString(struct.name);
        oprot.writeI32(struct.properties.size());
        for (Map.Entry<String, EventProperty> entry : struct.properties.entrySet())        {
            oprot.writeString(entry.getKey());
            entry.getValue().write(oprot);
        }
        oprot.writeI64(struct.ts);
        // Bit 0 marks duration and bit 1 marks acc. For example, a record with only duration set
        // writes the bits {0} and then just the duration value.
        BitSet optionals = new BitSet();
        if (struct.isSetDuration()) {
            optionals.set(0);
        }
        if (struct.isSetAcc()) {
            optionals.set(1);
        }
        oprot.writeBitSet(optionals, 2);
        if (struct.isSetDuration()) {
            oprot.writeI64(struct.duration);
        }
        if (struct.isSetAcc()) {
            oprot.writeI32(struct.acc);
        }
    }

    @Override
    public void read(Protocol prot, EventRecord2 struct) throws ProtocolException {
        BitSetCodec iprot = (BitSetCodec) prot;
        struct.name =  iprot.readString();
        struct.setNameIsSet(true);
        // The header only carries the entry count read from the stream. The key and value types
        // are fixed as string and struct, matching what write emits.
        MapHeader mapHeader = new MapHeader((byte) TypeCodes.TYPE_STRING, (byte) TypeCodes.TYPE_STRUCT, iprot.readI32());
        struct.properties = new HashMap<String, EventProperty>(2*mapHeader.size);
        String key;
        EventProperty value;
        for (int i = 0; i < mapHeader.size; ++i)        {
            key =  iprot.readString();
            value = new EventProperty();
            value.read(iprot);
            struct.properties.put(key, value);
        }
        struct.setPropertiesIsSet(true);
        struct.ts =  iprot.readI64();
        struct.setTsIsSet(true);
        BitSet incoming = iprot.readBitSet(2);
        if (incoming.get(0)) {
            struct.duration =  iprot.readI64();
            struct.setDurationIsSet(true);
        }
        if (incoming.get(1)) {
            struct.acc =  iprot.readI32();
            struct.setAccIsSet(true);
        }
    }
}
