/*
 * Reads and writes a ReportConfig as a sequence of tagged fields over a Protocol. Reading loops
 * over field headers until a header of type 0 and dispatches on the field id. A value is stored,
 * and its is-set flag marked, only when the wire type matches the code expected: 11 for strings,
 * 12 for the nested struct, 2 for booleans and 10 for the 64-bit time zone. Any other value is
 * skipped, and validate runs once the struct is consumed. Writing validates first, emits each
 * present field in id order, then writes the stop marker and the struct end.
 */
package app.telemetry.wire;

class ConfigStandardScheme extends BinaryStruct {
	@Override
	public void write(Protocol oprot, Struct struct) throws ProtocolException2 {
		// The cast throws ClassCastException if any other Struct subtype is passed. The read
		// override below behaves the same way.
		write(oprot, (ReportConfig) struct);
	}

	@Override
	public void read(Protocol iprot, Struct struct) throws ProtocolException {
		read(iprot, (ReportConfig) struct);
	}

	public void read(Protocol iprot, ReportConfig struct)
			throws ProtocolException {
		// One header variable is reused for every field. Each readFieldBegin call replaces it.
		FieldHeader schemeField;
		iprot.readStructBegin();
		while (true) {
			schemeField = iprot.readFieldBegin();
			// field type 0 marks the end of the struct
			if (schemeField.type == 0) {
				break;
			}

			// Field ids with no case go to default and are skipped, so a stream carrying extra
			// fields still reads without error.
			switch (schemeField.fieldId) {
			case 1:
				// A known id sent with a different type is skipped rather than misread. The field
				// then stays unset, which write respects when it checks isSetAppkey.
				if (schemeField.type == 11) {
					struct.appkey = iprot.readString();
					struct.setAppkeyIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 2:
				if (schemeField.type == 11) {
					struct.channel = iprot.readString();
					struct.setChannelIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 3:
				if (schemeField.type == 11) {
					struct.sdkType = iprot.readString();
					struct.setSdkTypeIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 4:
				if (schemeField.type == 11) {
					struct.appVersion = iprot.readString();
					struct.setAppVersionIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 5:
				if (schemeField.type == 11) {
					struct.versionCode = iprot.readString();
					struct.setVersionCodeIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 6:
				if (schemeField.type == 11) {
					struct.wrapperType = iprot.readString();
					struct.setWrapperTypeIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 7:
				if (schemeField.type == 11) {
					struct.wrapperVersion = iprot.readString();
					struct.setWrapperVersionIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 8:
				if (schemeField.type == 11) {
					struct.imprint = iprot.readString();
					struct.setImprintIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 9:
				if (schemeField.type == 12) {
					// A fresh NestedConfig is created for each occurrence and reads its own nested
					// struct, up to that struct's own stop marker. If the id repeats, the later
					// value replaces the earlier one.
					struct.nestedConfig = new NestedConfig();
					struct.nestedConfig.read(iprot);
					struct.setNestedConfigIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 10:
				if (schemeField.type == 2) {
					struct.exceptionReport = iprot.readBool();
					struct.setExceptionReportIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 11:
				if (schemeField.type == 2) {
					struct.sendSecret = iprot.readBool();
					struct.setSendSecretIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 12:
				if (schemeField.type == 11) {
					struct.imei = iprot.readString();
					struct.setImeiIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 13:
				if (schemeField.type == 11) {
					struct.serial = iprot.readString();
					struct.setSerialIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 14:
				// The time zone comes from a 64-bit read, so it is accepted only under type code
				// 10.
				if (schemeField.type == 10) {
					struct.timeZone = iprot.readI64();
					struct.setTimeZoneIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 15:
				if (schemeField.type == 11) {
					struct.androidId = iprot.readString();
					struct.setAndroidIdIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 16:
				if (schemeField.type == 11) {
					struct.mac = iprot.readString();
					struct.setMacIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 17:
				if (schemeField.type == 11) {
					struct.deviceId = iprot.readString();
					struct.setDeviceIdIsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 18:
				if (schemeField.type == 11) {
					struct.idmd5 = iprot.readString();
					struct.setIdmd5IsSet(true);
				} else {
					ProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			default:
				ProtocolUtil.skip(iprot, schemeField.type);
			}
			// readFieldEnd runs after every field, skipped ones included, so the protocol's field
			// state stays paired with readFieldBegin.
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
		// validate runs only after readStructEnd, so it sees every field the stream supplied.
		struct.validate();
	}

	public void write(Protocol oprot, ReportConfig struct)
			throws ProtocolException2 {
		// Validation comes before writeStructBegin, so an invalid struct throws before this method
		// emits anything.
		struct.validate();
		oprot.writeStructBegin(ReportConfig.STRUCT_DESC);
		// Object fields need both a non-null value and the set flag. A field flagged as set but
		// holding null is omitted.
		if (struct.appkey != null && struct.isSetAppkey()) {
			oprot.writeFieldBegin(ReportConfig.APPKEY_FIELD_DESC);
			oprot.writeString(struct.appkey);
			oprot.writeFieldEnd();
		}
		if (struct.channel != null && struct.isSetChannel()) {
			oprot.writeFieldBegin(ReportConfig.CHANNEL_FIELD_DESC);
			oprot.writeString(struct.channel);
			oprot.writeFieldEnd();
		}
		if (struct.sdkType != null && struct.isSetSdkType()) {
			oprot.writeFieldBegin(ReportConfig.SDK_TYPE_FIELD_DESC);
			oprot.writeString(struct.sdkType);
			oprot.writeFieldEnd();
		}
		if (struct.appVersion != null && struct.isSetAppVersion()) {
			oprot.writeFieldBegin(ReportConfig.APP_VERSION_FIELD_DESC);
			oprot.writeString(struct.appVersion);
			oprot.writeFieldEnd();
		}
		if (struct.versionCode != null && struct.isSetVersionCode()) {
			oprot.writeFieldBegin(ReportConfig.VERSION_CODE_FIELD_DESC);
			oprot.writeString(struct.versionCode);
			oprot.writeFieldEnd();
		}
		if (struct.wrapperType != null && struct.isSetWrapperType()) {
			oprot.writeFieldBegin(ReportConfig.WRAPPER_TYPE_FIELD_DESC);
			oprot.writeString(struct.wrapperType);
			oprot.writeFieldEnd();
		}
		if (struct.wrapperVersion != null && struct.isSetWrapperVersion()) {
			oprot.writeFieldBegin(ReportConfig.WRAPPER_VERSION_FIELD_DESC);
			oprot.writeString(struct.wrapperVersion);
			oprot.writeFieldEnd();
		}
		if (struct.imprint != null && struct.isSetImprint()) {
			oprot.writeFieldBegin(ReportConfig.IMPRINT_FIELD_DESC);
			oprot.writeString(struct.imprint);
			oprot.writeFieldEnd();
		}
		if (struct.nestedConfig != null && struct.isSetNestedConfig()) {
			oprot.writeFieldBegin(ReportConfig.NESTED_CONFIG_FIELD_DESC);
			struct.nestedConfig.write(oprot);
			oprot.writeFieldEnd();
		}
		// A primitive boolean cannot be null, so only the set flag decides. An unset flag omits
		// the field rather than writing false.
		if (struct.isSetExceptionReport()) {
			oprot.writeFieldBegin(ReportConfig.EXCEPTION_REPORT_FIELD_DESC);
			oprot.writeBool(struct.exceptionReport);
			oprot.writeFieldEnd();
		}
		if (struct.isSetSendSecret()) {
			oprot.writeFieldBegin(ReportConfig.SEND_SECRET_FIELD_DESC);
			oprot.writeBool(struct.sendSecret);
			oprot.writeFieldEnd();
		}
		if (struct.imei != null && struct.isSetImei()) {
			oprot.writeFieldBegin(ReportConfig.IMEI_FIELD_DESC);
			oprot.writeString(struct.imei);
			oprot.writeFieldEnd();
		}
		if (struct.serial != null && struct.isSetSerial()) {
			oprot.writeFieldBegin(ReportConfig.SERIAL_FIELD_DESC);
			oprot.writeString(struct.serial);
			oprot.writeFieldEnd();
		}
		// Like the booleans, the primitive time zone is written only when its set flag is on.
		if (struct.isSetTimeZone()) {
			oprot.writeFieldBegin(ReportConfig.TIME_ZONE_FIELD_DESC);
			oprot.writeI64(struct.timeZone);
			oprot.writeFieldEnd();
		}
		if (struct.androidId != null && struct.isSetAndroidId()) {
			oprot.writeFieldBegin(ReportConfig.ANDROID_ID_FIELD_DESC);
			oprot.writeString(struct.androidId);
			oprot.writeFieldEnd();
		}
		if (struct.mac != null && struct.isSetMac()) {
			oprot.writeFieldBegin(ReportConfig.MAC_FIELD_DESC);
			oprot.writeString(struct.mac);
			oprot.writeFieldEnd();
		}
		if (struct.deviceId != null && struct.isSetDeviceId()) {
			oprot.writeFieldBegin(ReportConfig.DEVICE_ID_FIELD_DESC);
			oprot.writeString(struct.deviceId);
			oprot.writeFieldEnd();
		}
		if (struct.idmd5 != null && struct.isSetIdmd5()) {
			oprot.writeFieldBegin(ReportConfig.IDMD5_FIELD_DESC);
			oprot.writeString(struct.idmd5);
			oprot.writeFieldEnd();
		}
		// This stop marker is what the read loop recognises as type 0 and breaks on.
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
