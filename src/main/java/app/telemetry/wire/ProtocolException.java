/*
 * Unchecked exception for codec errors, so read and write methods need not declare it; its four
 * constructors mirror RuntimeException's.
 */
package app.telemetry.wire;

/**
 * Base of the codec errors.
 */
public class ProtocolException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ProtocolException() {
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
