/*
 * Single-constant enum in which value 0 maps to ANDROID; findByValue returns null for any other
 * number, and RecordStructTupleScheme stores that null as kind.
 */
package app.telemetry.wire;

/**
 * Kind of the envelope's header record.
 */
public enum RecordKind implements IdentifiedField {
    ANDROID(0);

    private final int value;

    RecordKind(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static RecordKind findByValue(int value) {
        return value == 0 ? ANDROID : null;
    }
}
