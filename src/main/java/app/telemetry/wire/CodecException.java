package app.telemetry.wire;

/**
 * Transport error. Codes: 0 unknown, 1 not open, 4 end of input.
 */
public class CodecException extends ProtocolException2 {
    private static final long serialVersionUID = 1L;

    public CodecException(int code) {
        super(code);
    }

    public CodecException(int code, String message) {
        super(code, message);
    }

    public CodecException(int code, Throwable cause) {
        super(code, cause);
    }
}
