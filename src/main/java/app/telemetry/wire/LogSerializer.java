/*
 * Sends each body in one HTTP POST to the collector URL from the analytics config, and reports
 * start, end and then success or failure to a RequestRecorder.
 */
package app.telemetry.wire;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an upload body to the collector and returns its reply, or null when none came.
 */
public class LogSerializer {
    private final Context context;
    private RequestRecorder stats;

    public LogSerializer(Context context) {
        this.context = context;
    }

    public void setStats(RequestRecorder stats) {
        this.stats = stats;
    }

    public byte[] post(byte[] body) {
        byte[] reply = null;
        // stats is used without a null check, so setStats must be called before post.
        stats.onRequestStart();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AnalyticsConfig.getCollectorUrl(context)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Only a 200 reply body is kept; any other status leaves reply null and is counted as
            // a failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                try {
                    reply = StreamUtils.readBytes(in);
                } finally {
                    StreamUtils.closeQuietly(in);
                }
            }
        } catch (Exception e) {
            // Timeouts and I/O errors are logged and swallowed, so callers see them only as a null
            // return.
            DebugLogger.warn("post failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // onRequestEnd runs on every path, after the connection has been disconnected.
        stats.onRequestEnd();
        if (reply != null) {
            stats.onRequestSuccess();
        } else {
            stats.onRequestFailure();
        }
        return reply;
    }
}
