/*
 * Writes lat, lng and ts with no headers or presence bits. read takes them back in the same order,
 * so both sides must keep that order.
 */
package app.telemetry.wire;

/**
 * Positional codec of GeoLocation: lat, lng, ts.
 */
class GeoLocationTupleScheme extends AbstractCodec<GeoLocation> {
    @Override
    public void write(Protocol prot, GeoLocation struct) {
        prot.writeDouble(struct.lat);
        prot.writeDouble(struct.lng);
        prot.writeI64(struct.ts);
    }

    @Override
    public void read(Protocol prot, GeoLocation struct) {
        struct.setLat(prot.readDouble());
        struct.setLng(prot.readDouble());
        struct.setTs(prot.readI64());
    }
}
