package app.telemetry.wire;

/**
 * Adapter section of the envelope. The code gives it no fields, so it goes out empty.
 */
public class AdapterStruct implements Struct {

    @Override
    public void read(Protocol protocol) {
        ProtocolUtil.skip(protocol, TypeCodes.TYPE_STRUCT);
    }

    @Override
    public void write(Protocol protocol) {
        protocol.writeFieldStop();
    }
}
