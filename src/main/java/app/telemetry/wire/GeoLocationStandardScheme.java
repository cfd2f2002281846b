/*
 * Decodes and encodes a GeoLocation as tagged fields closed by a stop marker. read passes each
 * field whose id and type tag both match to the struct's setter and skips the rest. Only after the
 * stop marker does it check that all three fields were seen. write emits lat, lng and ts
 * unconditionally, in id order, followed by the stop marker.
 */
package app.telemetry.wire;

/**
 * Field-tagged codec of GeoLocation: lat, lng and ts, all required.
 */
class GeoLocationStandardScheme extends BinaryStruct {
    @Override
    public void read(Protocol iprot, Struct struct) {
        GeoLocation s = (GeoLocation) struct;
        for (FieldHeader f = iprot.readFieldBegin(); f.type != TypeCodes.TYPE_STOP; f = iprot.readFieldBegin()) {
            if (f.fieldId == 1 && f.type == TypeCodes.TYPE_DOUBLE) {
                s.setLat(iprot.readDouble());
            } else if (f.fieldId == 2 && f.type == TypeCodes.TYPE_DOUBLE) {
                s.setLng(iprot.readDouble());
            } else if (f.fieldId == 3 && f.type == TypeCodes.TYPE_I64) {
                s.setTs(iprot.readI64());
            } else {
                ProtocolUtil.skip(iprot, f.type);
            }
        }
        // A single missing field fails the read. For example, input with only lat and ts throws.
        if (!s.isLatSet() || !s.hasLng() || !s.hasTs()) {
            throw new ProtocolException2("Required field 'lat', 'lng' or 'ts' was not found in serialized data! Struct: " + s);
        }
    }

    @Override
    public void write(Protocol oprot, Struct struct) {
        GeoLocation s = (GeoLocation) struct;
        oprot.writeFieldBegin(GeoLocation.LAT_META);
        oprot.writeDouble(s.lat);
        oprot.writeFieldBegin(GeoLocation.LNG_META);
        oprot.writeDouble(s.lng);
        oprot.writeFieldBegin(GeoLocation.TS_META);
        oprot.writeI64(s.ts);
        oprot.writeFieldStop();
    }
}
