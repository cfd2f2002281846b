/*
 * Serializes an ImprintValue made of a string value, a required 64-bit timestamp ts and a string
 * guid. readFields maps ids 1 to 3 to those fields, skips anything else, and rejects a stream that
 * lacks ts. writeFields validates, then writes value only if it is non-null and flagged, writes ts
 * always, and writes guid when it is non-null.
 */
package app.telemetry.wire;

class ImprintValueStandardScheme extends BinaryStruct {

	@Override
	public void read(Protocol iprot, Struct struct) throws ProtocolException2 {
		readFields(iprot, (ImprintValue) struct);
	}

	@Override
	public void write(Protocol oprot, Struct struct) throws ProtocolException {
		writeFields(oprot, (ImprintValue)struct);
	}

	public void readFields(Protocol iprot, ImprintValue struct) throws ProtocolException {
			FieldHeader schemeField;
			iprot.readStructBegin();
			while (true)
			{
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == TypeCodes.TYPE_STOP) { 
					break;
				}
				// The ids here are value 1, ts 2 and guid 3, unlike the history entry scheme,
				// where guid is id 2 and ts is id 4.
				switch (schemeField.fieldId) {
				case 1:
					if (schemeField.type == TypeCodes.TYPE_STRING) {
						struct.value = iprot.readString();
						struct.setValueIsSet(true);
					} else { ProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 2:
					if (schemeField.type == TypeCodes.TYPE_I64) {
						struct.ts = iprot.readI64();
						struct.setTsIsSet(true);
					} else { ProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 3:
					if (schemeField.type == TypeCodes.TYPE_STRING) {
						struct.guid = iprot.readString();
						struct.setGuidIsSet(true);
					} else { ProtocolUtil.skip(iprot, schemeField.type); }
					break;
				default:
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
			// A missing ts is a protocol error rather than a default, because a primitive long
			// cannot signal absence by null.
			if (!struct.isSetTs()) {
				throw new ProtocolException2("Required field 'ts' was not found in serialized data! Struct: " + struct);
			}
			struct.validate();
		}

		public void writeFields(Protocol oprot, ImprintValue struct) throws ProtocolException2 {
			struct.validate();

			oprot.writeStructBegin(ImprintValue.STRUCT_DESC);
			if (struct.value != null) {
				if (struct.isSetValue()) {
					oprot.writeFieldBegin(ImprintValue.VALUE_FIELD_DESC);
					oprot.writeString(struct.value);
					oprot.writeFieldEnd();
				}
			}
			// ts is written between value and guid, which keeps the output in id order.
			oprot.writeFieldBegin(ImprintValue.TS_FIELD_DESC);
			oprot.writeI64(struct.ts);
			oprot.writeFieldEnd();
			if (struct.guid != null) {
				oprot.writeFieldBegin(ImprintValue.GUID_FIELD_DESC);
				oprot.writeString(struct.guid);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}
