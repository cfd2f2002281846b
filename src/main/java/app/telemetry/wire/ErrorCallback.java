package app.telemetry.wire;

/**
 * Adds its record to an envelope, in the channel of the given name.
 */
public interface ErrorCallback {
    void onError(Envelope envelope, String channelName);
}
