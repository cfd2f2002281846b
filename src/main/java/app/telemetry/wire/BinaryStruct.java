package app.telemetry.wire;

/**
 * Base of the field-tagged schemes: every field goes out with its id and type.
 */
public abstract class BinaryStruct implements Scheme<Struct> {
}
