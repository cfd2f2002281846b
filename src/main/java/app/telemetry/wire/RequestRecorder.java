/*
 * Four hooks called as a request starts, ends, succeeds or fails.
 */
package app.telemetry.wire;

/**
 * 请求的统计回调
 *
 */
public interface RequestRecorder {

    void onRequestSuccess();

    void onRequestFailure();

    void onRequestStart();

    void onRequestEnd();

}
