/*
 * Reads and writes an EventRecord2 made of a string name, a map from string keys to EventProperty
 * structs, a 64-bit duration, a 32-bit acc and a 64-bit ts. Reading follows the same header loop
 * as the other scheme: it skips unknown ids and mismatched types. It then throws
 * ProtocolException2 if ts never arrived, before calling validate. Writing emits name and
 * properties whenever they are non-null, duration and acc only when flagged as set, and ts
 * unconditionally.
 */
package app.telemetry.wire;

import java.util.HashMap;
import java.util.Map;

class EventRecord2StandardScheme extends BinaryStruct {
	@Override
	public void write(Protocol oprot, Struct struct) throws ProtocolException2 {
		write(oprot, (EventRecord2) struct);
	}

	@Override
	public void read(Protocol iprot, Struct struct) throws ProtocolException {
		read(iprot, (EventRecord2) struct);
	}

	public void read(Protocol iprot, EventRecord2 struct) throws ProtocolException {
		FieldHeader schemeField;
        iprot.readStructBegin();
        while (true)
        {
            schemeField = iprot.readFieldBegin();
            // field type 0 marks the end of the struct
            if (schemeField.type == 0) {
                break;
            }
            switch (schemeField.fieldId) {
            case 1: 
                if (schemeField.type == 11) {
                    struct.name = iprot.readString();
                    struct.setNameIsSet(true);
                } else {
                    ProtocolUtil.skip(iprot, schemeField.type);
                }break;
            case 2: 
                // Type code 13 is the map. Each entry is a key string followed by an EventProperty
                // that reads its own nested struct.
                if (schemeField.type == 13) {
                    MapHeader mapHeader = iprot.readMapBegin();
                    // Sizing the table at twice the entry count keeps it below HashMap's default
                    // 0.75 load factor, so filling it never rehashes. For example, 6 entries ask
                    // for capacity 12. A negative size from the header makes the HashMap
                    // constructor throw IllegalArgumentException.
                    struct.properties = new HashMap<String, EventProperty>(2 * mapHeader.size);
                    for (int index = 0; index < mapHeader.size; index++)
                    {
                        String key = iprot.readString();
                        EventProperty value = new EventProperty();
                        value.read(iprot);
                        // A duplicate key replaces the earlier value, so the map can end up
                        // smaller than mapHeader.size.
                        struct.properties.put(key, value);
                    }
                    iprot.readMapEnd();
                    struct.setPropertiesIsSet(true);
                } else {
                    ProtocolUtil.skip(iprot, schemeField.type);
                }break;
            case 3: 
                if (schemeField.type == 10) {
                    struct.duration = iprot.readI64();
                    struct.setDurationIsSet(true);
                } else {
                    ProtocolUtil.skip(iprot, schemeField.type);
                }break;
            case 4: 
                if (schemeField.type == 8) {
                    struct.acc = iprot.readI32();
                    struct.setAccIsSet(true);
                } else {
                    ProtocolUtil.skip(iprot, schemeField.type);
                }break;
            case 5: 
                if (schemeField.type == 10) {
                    struct.ts = iprot.readI64();
                    struct.setTsIsSet(true);
                } else {
                    ProtocolUtil.skip(iprot, schemeField.type);
                }break;
            default: 
                ProtocolUtil.skip(iprot, schemeField.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // ts is checked through its set flag. The record is rejected even if every other field was
        // read.
        if (!struct.isSetTs()) {
            throw new ProtocolException2("Required field 'ts' was not found in serialized data! Struct: " + struct);
        }
        struct.validate();
	}

	public void write(Protocol oprot, EventRecord2 struct) throws ProtocolException2 {
		struct.validate();
        oprot.writeStructBegin(EventRecord2.STRUCT_DESC);
        // Unlike ConfigStandardScheme, object fields here are written based only on being
        // non-null, whatever their set flags say.
        if (struct.name != null) {
            oprot.writeFieldBegin(EventRecord2.NAME_FIELD_DESC);
            oprot.writeString(struct.name);
            oprot.writeFieldEnd();
        }
        if (struct.properties != null) {
            oprot.writeFieldBegin(EventRecord2.PROPERTIES_FIELD_DESC);
            // The header declares key type 11, value type 12 and the entry count, matching what
            // the read loop above expects.
            oprot.writeMapBegin(new MapHeader((byte)11, (byte)12, struct.properties.size()));
            for (Map.Entry<String, EventProperty> entry : struct.properties.entrySet())
            {
                oprot.writeString(entry.getKey());
                entry.getValue().write(oprot);
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (struct.isSetDuration()) {
            oprot.writeFieldBegin(EventRecord2.DURATION_FIELD_DESC);
            oprot.writeI64(struct.duration);
            oprot.writeFieldEnd();
        }
        if (struct.isSetAcc()) {
            oprot.writeFieldBegin(EventRecord2.ACC_FIELD_DESC);
            oprot.writeI32(struct.acc);
            oprot.writeFieldEnd();
        }
        // ts is always written, because read treats it as required. An unset ts is written with
        // whatever value the field currently holds.
        oprot.writeFieldBegin(EventRecord2.TS_FIELD_DESC);
        oprot.writeI64(struct.ts);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
	}
}
