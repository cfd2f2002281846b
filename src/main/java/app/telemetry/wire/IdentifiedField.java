package app.telemetry.wire;

/**
 * An enum sent on the wire as its int value.
 */
public interface IdentifiedField {
    int getValue();
}
