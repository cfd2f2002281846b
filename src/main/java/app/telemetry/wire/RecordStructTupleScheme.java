/*
 * Encodes a RecordStruct in tuple form: four required fields in a fixed order, a 7-bit presence
 * mask, then each set optional field in bit order. read mirrors write step for step and marks each
 * decoded field as set.
 */
package app.telemetry.wire;

import java.util.BitSet;

class RecordStructTupleScheme extends AbstractCodec<RecordStruct> {

  @Override
  public void write(Protocol prot, RecordStruct struct) {
    BitSetCodec oprot = (BitSetCodec) prot;
    oprot.writeString(struct.recordId);
    // kind travels as its integer value, and read maps it back with RecordKind.findByValue.
    oprot.writeI32(struct.kind.getValue());
    oprot.writeString(struct.title);
    oprot.writeString(struct.body);
    // Bits 0 to 6 mark subtitle, priority, author, tag, link, count and note.
    BitSet optionals = new BitSet();
    if (struct.isSetSubtitle()) {
      optionals.set(0);
    }
    if (struct.isSetPriority()) {
      optionals.set(1);
    }
    if (struct.isSetAuthor()) {
      optionals.set(2);
    }
    if (struct.isSetTag()) {
      optionals.set(3);
    }
    if (struct.isSetLink()) {
      optionals.set(4);
    }
    if (struct.isSetCount()) {
      optionals.set(5);
    }
    if (struct.isSetNote()) {
      optionals.set(6);
    }
    oprot.writeBitSet(optionals, 7);
    // For example, with only priority and note set, bits 1 and 6 go out, then the priority int,
    // then the note string.
    if (struct.isSetSubtitle()) {
      oprot.writeString(struct.subtitle);
    }
    if (struct.isSetPriority()) {
      oprot.writeI32(struct.priority);
    }
    if (struct.isSetAuthor()) {
      oprot.writeString(struct.author);
    }
    if (struct.isSetTag()) {
      oprot.writeString(struct.tag);
    }
    if (struct.isSetLink()) {
      oprot.writeString(struct.link);
    }
    if (struct.isSetCount()) {
      oprot.writeI32(struct.count);
    }
    if (struct.isSetNote()) {
      oprot.writeString(struct.note);
    }
  }

  @Override
  public void read(Protocol prot, RecordStruct struct) throws ProtocolException {
    BitSetCodec iprot = (BitSetCodec) prot;
    // Required fields are read unconditionally, in the order write sent them.
    struct.recordId = iprot.readString();
    struct.setRecordIdIsSet(true);
    struct.kind = RecordKind.findByValue(iprot.readI32());
    struct.setKindIsSet(true);
    struct.title = iprot.readString();
    struct.setTitleIsSet(true);
    struct.body = iprot.readString();
    struct.setBodyIsSet(true);
    // The mask width of 7 must equal the one write uses, or every later read is shifted.
    BitSet incoming = iprot.readBitSet(7);
    if (incoming.get(0)) {
      struct.subtitle = iprot.readString();
      struct.setSubtitleIsSet(true);
    }
    if (incoming.get(1)) {
      struct.priority = iprot.readI32();
      struct.setPriorityIsSet(true);
    }
    if (incoming.get(2)) {
      struct.author = iprot.readString();
      struct.setAuthorIsSet(true);
    }
    if (incoming.get(3)) {
      struct.tag = iprot.readString();
      struct.setTagIsSet(true);
    }
    if (incoming.get(4)) {
      struct.link = iprot.readString();
      struct.setLinkIsSet(true);
    }
    if (incoming.get(5)) {
      struct.count = iprot.readI32();
      struct.setCountIsSet(true);
    }
    if (incoming.get(6)) {
      struct.note = iprot.readString();
      struct.setNoteIsSet(true);
    }
  }

}
