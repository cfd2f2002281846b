/*
 * Maps each gender constant to a fixed integer code and back, with getValue giving the code and
 * fromCode reversing it.
 */
package app.telemetry.wire;

public enum Gender implements IdentifiedField {
    MALE(0),
    FEMALE(1),
    UNKNOWN(2);

    private final int code;

    private Gender(int code) {
        this.code = code;
    }

    @Override
    public int getValue() {
        return code;
    }

    public static Gender fromCode(int code) {
        switch (code) {
            case 0:
                return MALE;
            case 1:
                return FEMALE;
            case 2:
                return UNKNOWN;
            // Any code other than 0, 1 or 2 gives null rather than an exception, so callers must
            // check the result.
            default:
                return null;
        }
    }
}
