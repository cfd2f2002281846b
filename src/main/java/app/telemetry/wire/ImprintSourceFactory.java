package app.telemetry.wire;

/**
 * Makes the scheme a struct uses for one kind of protocol.
 */
public interface ImprintSourceFactory {
    Scheme getScheme();
}
