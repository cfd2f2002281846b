/*
 * Encodes and decodes an ExtraStruct in a compact tuple form. A 10-bit presence mask comes first,
 * followed by only the set fields, in bit order. write and read must agree on each field's bit
 * position, value type and order. The protocol passed in is cast to BitSetCodec, so any other
 * Protocol fails with a ClassCastException.
 */
package app.telemetry.wire;

import java.util.BitSet;

class ExtraStructTupleScheme extends AbstractCodec<ExtraStruct> {
    @Override
    public void write(final Protocol protocol, final ExtraStruct struct) {
        final BitSetCodec codec = (BitSetCodec) protocol;
        // Bits are set only for fields that are present; a struct with nothing set still writes a
        // mask with all ten bits clear.
        final BitSet optionals = new BitSet();
        if (struct.isSetProviderId()) { optionals.set(0); }
        if (struct.isSetProvider()) { optionals.set(1); }
        if (struct.isSetPuid()) { optionals.set(2); }
        if (struct.isSetFlagA()) { optionals.set(3); }
        if (struct.isSetFlagB()) { optionals.set(4); }
        if (struct.isSetNameA()) { optionals.set(5); }
        if (struct.isSetIntB()) { optionals.set(6); }
        if (struct.isSetTextB()) { optionals.set(7); }
        if (struct.isSetEventSource()) { optionals.set(8); }
        if (struct.isSetSessionId()) { optionals.set(9); }
        // The width 10 must match readBitSet(10) in read; a new field needs both raised and its
        // bit appended after 9.
        codec.writeBitSet(optionals, 10);
        if (struct.isSetProviderId()) { codec.writeI32(struct.providerId); }
        if (struct.isSetProvider()) { codec.writeString(struct.provider); }
        if (struct.isSetPuid()) { codec.writeString(struct.puid); }
        if (struct.isSetFlagA()) { codec.writeI16(struct.flagA); }
        if (struct.isSetFlagB()) { codec.writeI16(struct.flagB); }
        if (struct.isSetNameA()) { codec.writeString(struct.nameA); }
        if (struct.isSetIntB()) { codec.writeI32(struct.intB); }
        if (struct.isSetTextB()) { codec.writeString(struct.textB); }
        // The event source goes on the wire as its numeric id, not as a name.
        if (struct.isSetEventSource()) { codec.writeI32(struct.eventSource.getId()); }
        if (struct.isSetSessionId()) { codec.writeString(struct.sessionId); }
    }

    @Override
    public void read(final Protocol protocol, final ExtraStruct struct) throws ProtocolException {
        final BitSetCodec codec = (BitSetCodec) protocol;
        final BitSet optionals = codec.readBitSet(10);
        // Each branch reads in the same order that write emitted values, so skipping or reordering
        // one shifts every later read onto the wrong bytes.
        if (optionals.get(0)) {
            struct.providerId = codec.readI32();
            struct.setProviderIdSet(true);
        }
        if (optionals.get(1)) {
            struct.provider = codec.readString();
            struct.setProviderSet(true);
        }
        if (optionals.get(2)) {
            struct.puid = codec.readString();
            struct.setPuidSet(true);
        }
        if (optionals.get(3)) {
            struct.flagA = codec.readI16();
            struct.setFlagASet(true);
        }
        if (optionals.get(4)) {
            struct.flagB = codec.readI16();
            struct.setFlagBSet(true);
        }
        if (optionals.get(5)) {
            struct.nameA = codec.readString();
            struct.setNameASet(true);
        }
        if (optionals.get(6)) {
            struct.intB = codec.readI32();
            struct.setIntBSet(true);
        }
        if (optionals.get(7)) {
            struct.textB = codec.readString();
            struct.setTextBSet(true);
        }
        if (optionals.get(8)) {
            // The id is decoded through EventSource.findById, and the set flag below is raised
            // whatever that lookup returns.
            struct.eventSource = EventSource.findById(codec.readI32());
            struct.setEventSourceSet(true);
        }
        if (optionals.get(9)) {
            struct.sessionId = codec.readString();
            struct.setSessionIdSet(true);
        }
    }
}
