/*
 * Decodes and encodes an ErrorRecord as tagged fields closed by a stop marker. read loops over
 * field headers until the stop type, fills each matched field and turns on its presence flag,
 * skips anything else, and then requires ts and calls validate. write calls validate first, always
 * emits ts and context, and emits source only when its flag is set.
 */
package app.telemetry.wire;

/**
 * Field-tagged codec of ErrorRecord: ts and context are required, source is optional.
 */
class ErrorRecordStandardScheme extends BinaryStruct {
    @Override
    public void read(Protocol iprot, Struct struct) {
        ErrorRecord s = (ErrorRecord) struct;
        // Each branch must match both the id and the type tag. An id with an unexpected tag is
        // skipped rather than misread.
        for (FieldHeader f = iprot.readFieldBegin(); f.type != TypeCodes.TYPE_STOP; f = iprot.readFieldBegin()) {
            if (f.fieldId == 1 && f.type == TypeCodes.TYPE_I64) {
                s.ts = iprot.readI64();
                s.setTsIsSet(true);
            } else if (f.fieldId == 2 && f.type == TypeCodes.TYPE_STRING) {
                s.context = iprot.readString();
                s.setContextIsSet(true);
            } else if (f.fieldId == 3 && f.type == TypeCodes.TYPE_I32) {
                s.source = EnumConverter.findByValue(iprot.readI32());
                s.setSourceIsSet(true);
            } else {
                ProtocolUtil.skip(iprot, f.type);
            }
        }
        // Checked only after the loop, because ts may arrive at any position among the fields.
        if (!s.isSetTs()) {
            throw new ProtocolException2("Required field 'ts' was not found in serialized data! Struct: " + s);
        }
        s.validate();
    }

    @Override
    public void write(Protocol oprot, Struct struct) {
        ErrorRecord s = (ErrorRecord) struct;
        s.validate();
        oprot.writeFieldBegin(ErrorRecord.TS_FIELD_DESC);
        oprot.writeI64(s.ts);
        oprot.writeFieldBegin(ErrorRecord.CONTEXT_FIELD_DESC);
        oprot.writeString(s.context);
        // When the flag is off, no field 3 is written, so a reader leaves source unset.
        if (s.isSetSource()) {
            oprot.writeFieldBegin(ErrorRecord.SOURCE_FIELD_DESC);
            oprot.writeI32(s.source.getValue());
        }
        oprot.writeFieldStop();
    }
}
