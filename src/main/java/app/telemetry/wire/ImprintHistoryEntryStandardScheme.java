/*
 * Reads and writes an ImprintHistoryEntry over a field-tagged protocol, with read and write
 * casting the generic Struct and delegating. Reading collects value, guid, name and the timestamp
 * ts by field id, and skips unknown ids and mistyped fields. It then requires that ts was present
 * before it validates. Writing validates first, emits each of the three strings when non-null
 * (guid also needs its set flag), and always writes ts.
 */
package app.telemetry.wire;

class ImprintHistoryEntryStandardScheme extends BinaryStruct {

	@Override
	public void read(Protocol iprot, Struct struct) throws ProtocolException {
		readFields(iprot, (ImprintHistoryEntry) struct);
	}

	@Override
	public void write(Protocol oprot, Struct struct) throws ProtocolException {
		writeFields(oprot, (ImprintHistoryEntry)struct);
	}
    public void readFields(Protocol iprot, ImprintHistoryEntry struct) throws ProtocolException {
      FieldHeader schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TypeCodes.TYPE_STOP) { 
          break;
        }
        // Ids 1 to 4 are value, guid, name and ts; ts is a 64-bit integer and the other three are
        // strings.
        switch (schemeField.fieldId) {
          case 1:
            if (schemeField.type == TypeCodes.TYPE_STRING) {
              struct.value = iprot.readString();
              struct.setValueIsSet(true);
            } else { ProtocolUtil.skip(iprot, schemeField.type); }
            break;
          case 2:
            if (schemeField.type == TypeCodes.TYPE_STRING) {
              struct.guid = iprot.readString();
              struct.setGuidIsSet(true);
            } else { ProtocolUtil.skip(iprot, schemeField.type); }
            break;
          case 3:
            if (schemeField.type == TypeCodes.TYPE_STRING) {
              struct.name = iprot.readString();
              struct.setNameIsSet(true);
            } else { ProtocolUtil.skip(iprot, schemeField.type); }
            break;
          case 4:
            if (schemeField.type == TypeCodes.TYPE_I64) {
              // Only this branch sets the ts flag, so a field 4 sent with a non-I64 type is
              // skipped and later reported as missing.
              struct.ts = iprot.readI64();
              struct.setTsIsSet(true);
            } else { ProtocolUtil.skip(iprot, schemeField.type); }
            break;
          default:
            ProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // ts is a primitive, so its presence is tracked by the flag rather than by null, and a
      // stream without a valid field 4 fails here.
      if (!struct.isSetTs()) {
        throw new ProtocolException2("Required field 'ts' was not found in serialized data! Struct: " + struct);
      }
      struct.validate();
    }

    public void writeFields(Protocol oprot, ImprintHistoryEntry struct) throws ProtocolException2 {
      struct.validate();

      oprot.writeStructBegin(ImprintHistoryEntry.STRUCT_DESC);
      if (struct.value != null) {
        oprot.writeFieldBegin(ImprintHistoryEntry.VALUE_FIELD_DESC);
        oprot.writeString(struct.value);
        oprot.writeFieldEnd();
      }
      if (struct.guid != null) {
        if (struct.isSetGuid()) {
          oprot.writeFieldBegin(ImprintHistoryEntry.GUID_FIELD_DESC);
          oprot.writeString(struct.guid);
          oprot.writeFieldEnd();
        }
      }
      if (struct.name != null) {
        oprot.writeFieldBegin(ImprintHistoryEntry.NAME_FIELD_DESC);
        oprot.writeString(struct.name);
        oprot.writeFieldEnd();
      }
      // ts is written without any check, so the output always carries whatever ts currently holds.
      oprot.writeFieldBegin(ImprintHistoryEntry.TS_FIELD_DESC);
      oprot.writeI64(struct.ts);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }
