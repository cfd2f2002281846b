/*
 * Holds three request counters plus a one-byte mask of which of them are set, and encodes itself
 * through a scheme chosen for each protocol. Each value setter stores the number and sets its bit,
 * and the isSet methods read or change a bit without touching the stored number. read and write
 * obtain a fresh scheme on every call, so no scheme state outlives one call.
 */
package app.telemetry.wire;

/**
 * Request counters sent with each upload: successful and failed requests (required) and the time
 * the last request took.
 */
public class AppInfoStruct implements Struct {
    static final StructDescriptor STRUCT_DESC = new StructDescriptor("ClientStats");
    static final FieldHeader SUCCESSFUL_REQUESTS_FIELD_DESC = new FieldHeader("successful_requests", TypeCodes.TYPE_I32, (short) 1);
    static final FieldHeader FAILED_REQUESTS_FIELD_DESC = new FieldHeader("failed_requests", TypeCodes.TYPE_I32, (short) 2);
    static final FieldHeader OPTIONAL_COUNT_FIELD_DESC = new FieldHeader("last_request_spent_ms", TypeCodes.TYPE_I32, (short) 3);

    public int successfulRequests;
    public int failedRequests;
    public int optionalCount;
    /**
     * Bit 0 marks successfulRequests, bit 1 failedRequests and bit 2 optionalCount. Clearing a bit
     * leaves the stored number as it was.
     */
    private byte isSet;

    public void setSuccessfulRequests(int n) {
        successfulRequests = n;
        setSuccessfulRequestsIsSet(true);
    }

    public void setFailedRequests(int n) {
        failedRequests = n;
        setFailedRequestsIsSet(true);
    }

    public void setLastRequestSpentMs(int ms) {
        optionalCount = ms;
        setOptionalIsSet(true);
    }

    public boolean isSetSuccessfulRequests() {
        return ByteUtils.testBit(isSet, 0);
    }

    public void setSuccessfulRequestsIsSet(boolean set) {
        isSet = ByteUtils.setBit(isSet, 0, set);
    }

    public boolean isSetFailedRequests() {
        return ByteUtils.testBit(isSet, 1);
    }

    public void setFailedRequestsIsSet(boolean set) {
        isSet = ByteUtils.setBit(isSet, 1, set);
    }

    public boolean isSetOptional() {
        return ByteUtils.testBit(isSet, 2);
    }

    public void setOptionalIsSet(boolean set) {
        isSet = ByteUtils.setBit(isSet, 2, set);
    }

    public void validate() {
    }

    @Override
    public void read(Protocol protocol) {
        scheme(protocol).read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) {
        scheme(protocol).write(protocol, this);
    }

    /**
     * Uses the tuple factory when the protocol reports exactly AbstractCodec.class as its scheme,
     * and the standard factory otherwise. The test compares class identity, so a subclass of
     * AbstractCodec gets the standard factory.
     */
    private static Scheme scheme(Protocol protocol) {
        return (protocol.getScheme() == AbstractCodec.class ? new SummaryTupleSchemeFactory() : new SummaryStandardSchemeFactory()).getScheme();
    }
}
