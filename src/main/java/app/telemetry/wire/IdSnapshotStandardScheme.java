/*
 * Reads and writes an IdSnapshot as a sequence of tagged fields ended by a stop marker: identity
 * is field 1, ts is field 2 and version is field 3.
 */
package app.telemetry.wire;

/**
 * Field-tagged codec of IdSnapshot. All three fields are required.
 */
class IdSnapshotStandardScheme extends BinaryStruct {
    @Override
    public void read(Protocol iprot, Struct struct) {
        IdSnapshot s = (IdSnapshot) struct;
        // A field is taken only when both its id and its type match. A known id with the wrong
        // type, or any unknown id, is skipped, so fields may arrive in any order.
        for (FieldHeader f = iprot.readFieldBegin(); f.type != TypeCodes.TYPE_STOP; f = iprot.readFieldBegin()) {
            if (f.fieldId == 1 && f.type == TypeCodes.TYPE_STRING) {
                s.identity = iprot.readString();
                s.setIdentityIsSet(true);
            } else if (f.fieldId == 2 && f.type == TypeCodes.TYPE_I64) {
                s.ts = iprot.readI64();
                s.setTsIsSet(true);
            } else if (f.fieldId == 3 && f.type == TypeCodes.TYPE_I32) {
                s.version = iprot.readI32();
                s.setVersionIsSet(true);
            } else {
                ProtocolUtil.skip(iprot, f.type);
            }
        }
        if (!s.isSetTs() || !s.isSetVersion()) {
            throw new ProtocolException2("Required field 'ts' or 'version' was not found in serialized data! Struct: " + s);
        }
        s.validate();
    }

    @Override
    public void write(Protocol oprot, Struct struct) {
        IdSnapshot s = (IdSnapshot) struct;
        // Validation runs before anything is written, so a null identity fails without emitting a
        // partial struct.
        s.validate();
        oprot.writeFieldBegin(IdSnapshot.IDENTITY_FIELD_DESC);
        oprot.writeString(s.identity);
        oprot.writeFieldBegin(IdSnapshot.TS_FIELD_DESC);
        oprot.writeI64(s.ts);
        oprot.writeFieldBegin(IdSnapshot.VERSION_FIELD_DESC);
        oprot.writeI32(s.version);
        oprot.writeFieldStop();
    }
}
