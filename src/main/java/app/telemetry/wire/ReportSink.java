package app.telemetry.wire;

/**
 * What the analytics engine does: take data, send at once, mark sessions, send what waits.
 */
public interface ReportSink {
    void sendData(ErrorCallback callback);

    void sendImmediately(ErrorCallback callback);

    void onResume();

    void onPause();

    void flush();
}
