package app.telemetry.wire;

/**
 * Reads and writes one kind of struct through a protocol.
 */
public interface Scheme<T extends Struct> {
    void read(Protocol protocol, T struct) throws ProtocolException;

    void write(Protocol protocol, T struct) throws ProtocolException;
}
