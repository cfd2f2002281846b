/*
 * Reads and writes a Page that holds a page name string and a required 64-bit duration. Reading
 * loops over field headers, takes id 1 as pageName and id 2 as duration when their types match,
 * and skips the rest. It then fails if duration never arrived. Writing validates, emits pageName
 * only when it is non-null, and always emits duration.
 */
package app.telemetry.wire;

class PageStandardScheme extends BinaryStruct {

	@Override
	public void read(Protocol iprot, Struct struct) throws ProtocolException2 {
		readFields(iprot, (Page) struct);
	}

	@Override
	public void write(Protocol oprot, Struct struct) throws ProtocolException {
		writeFields(oprot, (Page)struct);
	}
    public void readFields(Protocol iprot, Page struct) throws ProtocolException {
      FieldHeader schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TypeCodes.TYPE_STOP) { 
          break;
        }
        switch (schemeField.fieldId) {
          case 1:
            if (schemeField.type == TypeCodes.TYPE_STRING) {
              struct.pageName = iprot.readString();
              struct.setPageNameIsSet(true);
            } else { ProtocolUtil.skip(iprot, schemeField.type); }
            break;
          case 2:
            if (schemeField.type == TypeCodes.TYPE_I64) {
              struct.duration = iprot.readI64();
              // The required-field check below relies on this flag.
              struct.setDurationSet(true);
            } else { ProtocolUtil.skip(iprot, schemeField.type); }
            break;
          default:
            ProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // For example, a stream holding only pageName ends the loop at the stop marker and then
      // throws here.
      if (!struct.isSetDuration()) {
        throw new ProtocolException2("Required field 'duration' was not found in serialized data! Struct: " + struct);
      }
      struct.validate();
    }

    public void writeFields(Protocol oprot, Page struct) throws ProtocolException2 {
      struct.validate();

      oprot.writeStructBegin(Page.PAGE_STRUCT_DESC);
      if (struct.pageName != null) {
        oprot.writeFieldBegin(Page.PAGE_NAME_FIELD_DESC);
        oprot.writeString(struct.pageName);
        oprot.writeFieldEnd();
      }
      // duration has no null or flag check, so every written Page carries it.
      oprot.writeFieldBegin(Page.DURATION_FIELD_DESC);
      oprot.writeI64(struct.duration);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }
