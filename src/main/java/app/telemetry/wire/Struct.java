package app.telemetry.wire;

import java.io.Serializable;

/**
 * A record that reads and writes itself through a protocol.
 */
public interface Struct extends Serializable {
    void read(Protocol protocol) throws ProtocolException;

    void write(Protocol protocol) throws ProtocolException;

    default FieldIdEnum fieldForId(int fieldId) {
        throw new UnsupportedOperationException();
    }

    default Struct deepCopy() {
        throw new UnsupportedOperationException();
    }

    default void clear() {
        throw new UnsupportedOperationException();
    }
}
