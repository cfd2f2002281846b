/*
 * Reads and writes an AppInfoStruct of two required request counts and one optional count over a
 * Protocol. Reading stores ids 1 to 3 when they arrive as type 8 and skips anything else, then
 * rejects the struct if either required count never arrived. Writing always emits both required
 * counts and the optional one only when it is set.
 */
package app.telemetry.wire;

class SummaryStandardScheme extends BinaryStruct {
    @Override
    public void write(Protocol protocol, Struct struct) {
        writeFields(protocol, (AppInfoStruct) struct);
    }

    @Override
    public void read(Protocol protocol, Struct struct) throws ProtocolException {
        readFields(protocol, (AppInfoStruct) struct);
    }

    public void readFields(Protocol protocol, AppInfoStruct s) throws ProtocolException {
        FieldHeader it;
        protocol.readStructBegin();
        while (true) {
            it = protocol.readFieldBegin();
            if (it.type == 0) {
                break;
            }
            switch (it.fieldId) {
                case 1:
                    if (it.type == 8) {
                        s.successfulRequests = protocol.readI32();
                        s.setSuccessfulRequestsIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, it.type);
                    break;
                case 2:
                    if (it.type == 8) {
                        s.failedRequests = protocol.readI32();
                        s.setFailedRequestsIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, it.type);
                    break;
                case 3:
                    if (it.type == 8) {
                        s.optionalCount = protocol.readI32();
                        // Field 3 fills optionalCount, but its presence is recorded through
                        // setOptionalIsSet.
                        s.setOptionalIsSet(true);
                        break;
                    }
                    ProtocolUtil.skip(protocol, it.type);
                    break;
                default:
                    ProtocolUtil.skip(protocol, it.type);
                    break;
            }
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
        // The checks test set flags rather than values, since a count of 0 is a valid reading.
        // successful_requests is checked first, so when both are missing only it is reported.
        if (!s.isSetSuccessfulRequests()) {
            throw new ProtocolException2("Required field 'successful_requests' was not found in serialized data! Struct: " + s);
        } else if (!s.isSetFailedRequests()) {
            throw new ProtocolException2("Required field 'failed_requests' was not found in serialized data! Struct: " + s);
        } else {
            s.validate();
        }
    }

    public void writeFields(Protocol protocol, AppInfoStruct s) {
        s.validate();
        protocol.writeStructBegin(AppInfoStruct.STRUCT_DESC);
        // Both required counts are written with no set check, so an unset count goes out as
        // whatever value the field holds.
        protocol.writeFieldBegin(AppInfoStruct.SUCCESSFUL_REQUESTS_FIELD_DESC);
        protocol.writeI32(s.successfulRequests);
        protocol.writeFieldEnd();
        protocol.writeFieldBegin(AppInfoStruct.FAILED_REQUESTS_FIELD_DESC);
        protocol.writeI32(s.failedRequests);
        protocol.writeFieldEnd();
        if (s.isSetOptional()) {
            protocol.writeFieldBegin(AppInfoStruct.OPTIONAL_COUNT_FIELD_DESC);
            protocol.writeI32(s.optionalCount);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
