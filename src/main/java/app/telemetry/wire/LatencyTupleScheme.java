/*
 * Writes and reads a LatencyReading as a bare 32-bit latency followed by a 64-bit interval, with
 * no field headers, so both sides must keep that order. Casting the protocol to BitSetCodec throws
 * ClassCastException for any other Protocol.
 */
package app.telemetry.wire;

class LatencyTupleScheme extends AbstractCodec<LatencyReading> {
    @Override
    public void write(Protocol prot, LatencyReading struct) {
        BitSetCodec oprot = (BitSetCodec)prot;
        oprot.writeI32(struct.latency);
        oprot.writeI64(struct.interval);
    }

    @Override
    public void read(Protocol prot, LatencyReading struct) throws CodecException {
        BitSetCodec iprot = (BitSetCodec)prot;
        // Each set flag is marked right after its value is read, so a failure on the interval read
        // leaves only latency flagged.
        struct.latency = iprot.readI32();
        struct.setLatencySet(true);
        struct.interval = iprot.readI64();
        struct.setIntervalSet(true);
    }
}
