/*
 * Reads and writes a Response field by field with headers, so fields may arrive in any order and
 * unknown ones are skipped. Reading checks that resp_code was present and then validates; writing
 * validates first and always emits resp_code.
 */
package app.telemetry.wire;

class ResponseStandardScheme extends BinaryStruct {

  @Override
  public void read(Protocol protocol, Struct struct)
      throws ProtocolException {
    readStruct(protocol, (Response) struct);
  }

  @Override
  public void write(Protocol protocol, Struct struct)
      throws ProtocolException2 {
    writeStruct(protocol, (Response) struct);
  }
  
  public void readStruct(Protocol iprot, Response struct) throws ProtocolException {
    iprot.readStructBegin();
    while (true) {
      // Each pass reads one field header; a header of type 0 ends the struct.
      FieldHeader schemeField = iprot.readFieldBegin();
      if (schemeField.type == 0) { // stop
        break;
      }
      // A known id carrying an unexpected type is skipped just like an unknown id, so that field
      // stays unset instead of failing the read.
      switch (schemeField.fieldId) {
        case 1: // RESP_CODE
          if (schemeField.type == 8) { // i32
            struct.respCode = iprot.readI32();
            struct.setRespCodeIsSet(true);
          } else {
            ProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2: // MSG
          if (schemeField.type == 11) { // string
            struct.msg = iprot.readString();
            struct.setMsgIsSet(true);
          } else {
            ProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3: // IMPRINT
          if (schemeField.type == 12) { // struct
            struct.imprint = new Imprint();
            struct.imprint.read(iprot);
            struct.setImprintIsSet(true);
          } else {
            ProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, schemeField.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // check for required fields
    if (!struct.isSetRespCode()) {
      throw new ProtocolException2("Required field 'resp_code' was not found in serialized data! Struct: " + struct);
    }
    struct.validate();
  }

  public void writeStruct(Protocol oprot, Response struct) throws ProtocolException2 {
    // Validating before writeStructBegin means a bad nested imprint throws before any bytes are
    // written.
    struct.validate();

    oprot.writeStructBegin(Response.STRUCT_DESC);
    // Written even when unset, in which case its current value, 0 for a fresh instance, goes out.
    oprot.writeFieldBegin(Response.RESP_CODE_FIELD_DESC);
    oprot.writeI32(struct.respCode);
    oprot.writeFieldEnd();
    if (struct.msg != null) {
      if (struct.isSetMsg()) {
        oprot.writeFieldBegin(Response.MSG_FIELD_DESC);
        oprot.writeString(struct.msg);
        oprot.writeFieldEnd();
      }
    }
    if (struct.imprint != null) {
      if (struct.isSetImprint()) {
        oprot.writeFieldBegin(Response.IMPRINT_FIELD_DESC);
        struct.imprint.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
