/*
 * Encodes an ImprintValue in tuple form as the required timestamp and guid, then a one-bit mask
 * saying whether the optional value string follows; read consumes the same sequence in the same
 * order.
 */
package app.telemetry.wire;

import java.util.BitSet;

class ImprintValueTupleScheme extends AbstractCodec<ImprintValue> {

  @Override
  public void write(Protocol prot, ImprintValue struct) {
    BitSetCodec oprot = (BitSetCodec) prot;
    oprot.writeI64(struct.ts);
    oprot.writeString(struct.guid);
    BitSet optionals = new BitSet();
    if (struct.isSetValue()) {
      optionals.set(0);
    }
    oprot.writeBitSet(optionals, 1);
    if (struct.isSetValue()) {
      oprot.writeString(struct.value);
    }
  }

  @Override
  public void read(Protocol prot, ImprintValue struct) throws ProtocolException {
    BitSetCodec iprot = (BitSetCodec) prot;
    struct.ts = iprot.readI64();
    struct.setTsIsSet(true);
    struct.guid = iprot.readString();
    struct.setGuidIsSet(true);
    // When bit 0 is clear, no value follows and value keeps whatever it held before.
    BitSet incoming = iprot.readBitSet(1);
    if (incoming.get(0)) {
      struct.value = iprot.readString();
      struct.setValueIsSet(true);
    }
  }

}
