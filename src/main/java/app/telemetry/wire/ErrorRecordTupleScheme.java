/*
 * Encodes and decodes an ErrorRecord in a compact form with no field headers: ts and context
 * always go first, then a one-bit set, then source only when that bit is on. Field order alone
 * identifies each value, so read must mirror write exactly.
 */
package app.telemetry.wire;

import java.util.BitSet;

class ErrorRecordTupleScheme
  extends AbstractCodec<ErrorRecord>
{
  @Override
  public void write(Protocol oprot, ErrorRecord struct)
  {
    // The cast throws ClassCastException for any protocol that is not a BitSetCodec.
    BitSetCodec oprot2 = (BitSetCodec)oprot;
    oprot2.writeI64(struct.ts);
    oprot2.writeString(struct.context);
    // Bit 0 marks whether the optional source field follows
    BitSet optionals = new BitSet();
    if (struct.isSetSource()) {
      optionals.set(0);
    }
    oprot2.writeBitSet(optionals, 1);
    if (struct.isSetSource()) {
      oprot2.writeI32(struct.source.getValue());
    }
  }
  
  @Override
  public void read(Protocol iprot, ErrorRecord struct)
    throws ProtocolException
  {
    BitSetCodec iprot2 = (BitSetCodec)iprot;
    struct.ts = iprot2.readI64();
    struct.setTsIsSet(true);
    struct.context = iprot2.readString();
    struct.setContextIsSet(true);
    BitSet incoming = iprot2.readBitSet(1);
    if (incoming.get(0))
    {
      struct.source = EnumConverter.findByValue(iprot2.readI32());
      struct.setSourceIsSet(true);
    }
  }
}
