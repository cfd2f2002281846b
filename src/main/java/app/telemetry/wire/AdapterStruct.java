package app.telemetry.wire;

/**
 * Adapter, connection and session sections of the envelope. The code gives them no fields, so they go out empty.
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
