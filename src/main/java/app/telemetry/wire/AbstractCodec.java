package app.telemetry.wire;

/**
 * Abstract codec.
 */
public abstract class AbstractCodec<T extends Struct>
	implements Scheme<T> {}
