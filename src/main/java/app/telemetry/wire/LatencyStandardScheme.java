/*
 * Decodes a LatencyReading by matching each field header's id and type, taking latency from id 1
 * as I32 and interval from id 2 as I64, and encodes both fields in that order before a stop
 * marker.
 */
package app.telemetry.wire;

/**
 * Field-tagged codec of LatencyReading: latency and interval, both required.
 */
class LatencyStandardScheme extends BinaryStruct {
    @Override
    public void read(Protocol iprot, Struct struct) {
        LatencyReading s = (LatencyReading) struct;
        // A known id with the wrong type, such as id 2 sent as I32, falls to the skip branch and
        // leaves that field unset.
        for (FieldHeader f = iprot.readFieldBegin(); f.type != TypeCodes.TYPE_STOP; f = iprot.readFieldBegin()) {
            if (f.fieldId == 1 && f.type == TypeCodes.TYPE_I32) {
                s.setLatency(iprot.readI32());
            } else if (f.fieldId == 2 && f.type == TypeCodes.TYPE_I64) {
                s.setInterval(iprot.readI64());
            } else {
                ProtocolUtil.skip(iprot, f.type);
            }
        }
        if (!s.isLatencySet() || !s.hasInterval()) {
            throw new ProtocolException2("Required field 'latency' or 'interval' was not found in serialized data! Struct: " + s);
        }
    }

    @Override
    public void write(Protocol oprot, Struct struct) {
        LatencyReading s = (LatencyReading) struct;
        // Both fields are written regardless of their set flags.
        oprot.writeFieldBegin(LatencyReading.LATENCY_META);
        oprot.writeI32(s.latency);
        oprot.writeFieldBegin(LatencyReading.INTERVAL_META);
        oprot.writeI64(s.interval);
        oprot.writeFieldStop();
    }
}
