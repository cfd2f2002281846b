/*
 * Encodes a LocationStruct in the tagged-field layout, where its only field is ts, with id 1 and
 * type I64.
 */
package app.telemetry.wire;

class LocationStructStandardScheme extends BinaryStruct {
    /**
     * The Struct-typed overrides only cast and forward to the LocationStruct overloads below, so
     * passing the wrong struct type fails with a ClassCastException.
     */
    @Override
    public void write(Protocol oprot, Struct struct) {
        write(oprot, (LocationStruct) struct);
    }

    @Override
    public void read(Protocol iprot, Struct struct) throws ProtocolException {
        read(iprot, (LocationStruct) struct);
    }

    public void read(Protocol iprot, LocationStruct struct) throws ProtocolException {
        FieldHeader field;
        iprot.readStructBegin();

        while (true) {
            field = iprot.readFieldBegin();

            if (field.type == TypeCodes.TYPE_STOP) {
                break;
            }
            // Field 1 with any type other than I64 is skipped, as is every other id, so unknown
            // fields do not break reading.
            switch (field.fieldId) {
                case 1:
                    if (field.type == TypeCodes.TYPE_I64) {
                        struct.ts = iprot.readI64();
                        struct.setTsIsSet(true);
                    } else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    ProtocolUtil.skip(iprot, field.type);
            }
            // Each field, whether taken or skipped, is closed with readFieldEnd, which keeps the
            // reader in step with the writeFieldEnd that write emits.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        // check for required fields of primitive type, which can't be checked in the validate method
        if (!struct.isSetTs()) {
            throw new ProtocolException2("Required field 'ts' was not found in serialized data! Struct: " + struct);
        }
        struct.validate();
    }

    public void write(Protocol oprot, LocationStruct struct) {
        struct.validate();
        oprot.writeStructBegin(LocationStruct.STRUCT_DESC);
        oprot.writeFieldBegin(LocationStruct.TS_FIELD_DESC);
        oprot.writeI64(struct.ts);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
