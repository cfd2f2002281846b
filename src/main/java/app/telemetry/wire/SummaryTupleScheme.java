package app.telemetry.wire;

import java.util.BitSet;

/**
 * Both counters, then one presence bit for the last request time.
 */
class SummaryTupleScheme extends AbstractCodec<AppInfoStruct> {
    @Override
    public void write(Protocol prot, AppInfoStruct struct) {
        BitSetCodec oprot = (BitSetCodec) prot;
        oprot.writeI32(struct.successfulRequests);
        oprot.writeI32(struct.failedRequests);
        BitSet optionals = new BitSet();
        if (struct.isSetOptional()) {
            optionals.set(0);
        }
        oprot.writeBitSet(optionals, 1);
        if (struct.isSetOptional()) {
            oprot.writeI32(struct.optionalCount);
        }
    }

    @Override
    public void read(Protocol prot, AppInfoStruct struct) {
        BitSetCodec iprot = (BitSetCodec) prot;
        struct.setSuccessfulRequests(iprot.readI32());
        struct.setFailedRequests(iprot.readI32());
        if (iprot.readBitSet(1).get(0)) {
            struct.setLastRequestSpentMs(iprot.readI32());
        }
    }
}
