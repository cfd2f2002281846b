/*
 * Writes identity, ts and version back to back with no field ids or presence bits, and reads them
 * in the same order, marking every field as set. Both sides must agree on this order exactly.
 */
package app.telemetry.wire;

class IdSnapshotTupleScheme extends AbstractCodec<IdSnapshot> {

    @Override
    public void write(Protocol prot, IdSnapshot struct){
        BitSetCodec oprot = (BitSetCodec) prot;
        oprot.writeString(struct.identity);
        oprot.writeI64(struct.ts);
        oprot.writeI32(struct.version);
    }

    @Override
    public void read(Protocol prot, IdSnapshot struct) throws ProtocolException {
        BitSetCodec iprot = (BitSetCodec) prot;
        struct.identity =  iprot.readString();
        struct.setIdentityIsSet(true);
        struct.ts =  iprot.readI64();
        struct.setTsIsSet(true);
        struct.version =  iprot.readI32();
        struct.setVersionIsSet(true);
    }
}
