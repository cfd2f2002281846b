/*
 * Encodes a Response in tuple form: respCode always, then a two-bit presence set, then msg and
 * imprint only when their bits are on.
 */
package app.telemetry.wire;

import java.util.BitSet;

class ResponseTupleScheme extends AbstractCodec<Response> {

    @Override
    public void write(Protocol prot, Response struct) throws ProtocolException2 {
        BitSetCodec oprot = (BitSetCodec) prot;
        oprot.writeI32(struct.respCode);
        // Bit 0 is msg and bit 1 is imprint. read checks the same bits in the same order, so the
        // two methods must change together.
        BitSet optionals = new BitSet();
        if (struct.isSetMsg()) {
            optionals.set(0);
        }
        if (struct.isSetImprint()) {
            optionals.set(1);
        }
        oprot.writeBitSet(optionals, 2);
        if (struct.isSetMsg()) {
            oprot.writeString(struct.msg);
        }
        if (struct.isSetImprint()) {
            struct.imprint.write(oprot);
        }
    }

    @Override
    public void read(Protocol prot, Response struct) throws ProtocolException {
        BitSetCodec iprot = (BitSetCodec) prot;
        struct.respCode =  iprot.readI32();
        struct.setRespCodeIsSet(true);
        BitSet incoming = iprot.readBitSet(2);
        if (incoming.get(0)) {
            struct.msg =  iprot.readString();
            struct.setMsgIsSet(true);
        }
        if (incoming.get(1)) {
            // A new Imprint is created on each read, replacing any earlier one.
            struct.imprint = new Imprint();
            struct.imprint.read(iprot);
            struct.setImprintIsSet(true);
        }
    }
}
