/*
 * Reads and writes an ExtraStruct field by field over a Protocol. The read loops over field
 * headers until a header of type 0, stores each known id into the record and marks it set, then
 * validates. The write validates first and emits only the fields that are present, then a field
 * stop and the struct end. Unknown ids, and known ids arriving with an unexpected type, are
 * skipped, so such fields in the stream do not abort a read.
 */
package app.telemetry.wire;

class RecordStandardScheme extends BinaryStruct {
    @Override
    public void write(Protocol protocol, Struct struct) {
        // The cast requires an ExtraStruct; any other Struct throws ClassCastException here.
        writeFields(protocol, (ExtraStruct) struct);
    }

    @Override
    public void read(Protocol protocol, Struct struct) throws ProtocolException {
        readFields(protocol, (ExtraStruct) struct);
    }

    /**
     * Each case accepts its id only with the type code its read call expects: 8 for readI32, 11
     * for readString, 2 for readBool. A mismatch is skipped rather than treated as an error, so
     * the field stays unset.
     */
    public void readFields(Protocol protocol, ExtraStruct record) throws ProtocolException {
        FieldHeader field;
        // readStructBegin and readStructEnd bracket the whole field loop and are called in that
        // order.
        protocol.readStructBegin();
        while (true) {
            field = protocol.readFieldBegin();
            // A type 0 header is the loop's only exit, which is why writeFields closes its field
            // list with writeFieldStop.
            if (field.type == 0) {
                break;
            }
            // Dispatch is by id alone, so fields may arrive in any order, and a repeated id
            // overwrites the earlier value.
            switch (field.fieldId) {
                case 1:
                    if (field.type == 8) {
                        record.id = protocol.readI32();
                        record.setIdIsSet(true);
                        break;
                    }
                    // Skipping reads past the value using its declared type, leaving the stream at
                    // the next header.
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                case 2:
                    if (field.type == 11) {
                        record.name = protocol.readString();
                        record.setNameIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                case 3:
                    if (field.type == 11) {
                        record.label = protocol.readString();
                        record.setLabelIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                case 4:
                    if (field.type == 2) {
                        record.flag = protocol.readBool();
                        record.setFlagIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                case 5:
                    if (field.type == 2) {
                        record.enabled = protocol.readBool();
                        record.setEnabledIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                case 6:
                    if (field.type == 11) {
                        record.tag = protocol.readString();
                        record.setTagIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                case 7:
                    if (field.type == 8) {
                        record.priority = protocol.readI32();
                        record.setPriorityIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                case 8:
                    if (field.type == 11) {
                        record.desc = protocol.readString();
                        record.setDescIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                case 9:
                    if (field.type == 8) {
                        // The i32 on the wire is mapped through EventSource.findByThriftId, and
                        // setSourceIsSet(true) is called whatever that lookup returns.
                        record.source = EventSource.findByThriftId(protocol.readI32());
                        record.setSourceIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                case 10:
                    if (field.type == 11) {
                        record.note = protocol.readString();
                        record.setNoteIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, field.type);
                    break;
                // Ids outside 1 to 10 are passed over, so fields this reader does not know never
                // stop the loop.
                default:
                    ProtocolUtil.skip(protocol, field.type);
                    break;
            }
            // readFieldEnd runs after every field, including skipped ones.
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
        // Validation runs only after the whole struct has been consumed, so if it throws, the
        // stream is already past this struct's end.
        record.validate();
    }

    public void writeFields(Protocol protocol, ExtraStruct record) {
        // Because validate runs before writeStructBegin, anything it throws happens before this
        // struct writes any output.
        record.validate();
        protocol.writeStructBegin(ExtraStruct.STRUCT_DESC);
        // id, flag, enabled and priority are gated only by their set flags, since primitive fields
        // cannot be null.
        if (record.isSetId()) {
            protocol.writeFieldBegin(ExtraStruct.ID_FIELD_DESC);
            protocol.writeI32(record.id);
            protocol.writeFieldEnd();
        }
        // Object fields need both a non-null value and a set flag; if either is missing, the field
        // is left out.
        if (record.name != null && record.isSetName()) {
            protocol.writeFieldBegin(ExtraStruct.NAME_FIELD_DESC);
            protocol.writeString(record.name);
            protocol.writeFieldEnd();
        }
        if (record.label != null && record.isSetLabel()) {
            protocol.writeFieldBegin(ExtraStruct.LABEL_FIELD_DESC);
            protocol.writeString(record.label);
            protocol.writeFieldEnd();
        }
        if (record.isSetFlag()) {
            protocol.writeFieldBegin(ExtraStruct.FLAG_FIELD_DESC);
            protocol.writeBool(record.flag);
            protocol.writeFieldEnd();
        }
        if (record.isSetEnabled()) {
            protocol.writeFieldBegin(ExtraStruct.ENABLED_FIELD_DESC);
            protocol.writeBool(record.enabled);
            protocol.writeFieldEnd();
        }
        if (record.tag != null && record.isSetTag()) {
            protocol.writeFieldBegin(ExtraStruct.TAG_FIELD_DESC);
            protocol.writeString(record.tag);
            protocol.writeFieldEnd();
        }
        if (record.isSetPriority()) {
            protocol.writeFieldBegin(ExtraStruct.PRIORITY_FIELD_DESC);
            protocol.writeI32(record.priority);
            protocol.writeFieldEnd();
        }
        if (record.desc != null && record.isSetDesc()) {
            protocol.writeFieldBegin(ExtraStruct.DESC_FIELD_DESC);
            protocol.writeString(record.desc);
            protocol.writeFieldEnd();
        }
        // source is written as the i32 from getValue, the same form that case 9 reads back through
        // findByThriftId.
        if (record.source != null && record.isSetSource()) {
            protocol.writeFieldBegin(ExtraStruct.SOURCE_FIELD_DESC);
            protocol.writeI32(record.source.getValue());
            protocol.writeFieldEnd();
        }
        if (record.note != null && record.isSetNote()) {
            protocol.writeFieldBegin(ExtraStruct.NOTE_FIELD_DESC);
            protocol.writeString(record.note);
            protocol.writeFieldEnd();
        }
        // writeFieldStop ends the field list, which is what lets the read loop leave its
        // while(true).
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
