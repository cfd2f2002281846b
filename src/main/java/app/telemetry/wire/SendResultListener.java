/*
 * A callback that receives an ImprintCache; the uploader's setErrorCallback passes it on to its
 * snapshot manager.
 */
package app.telemetry.wire;

public interface SendResultListener {
    void onResult(ImprintCache result);
}
