/*
 * Sends logs, either a freshly built envelope or, when none is pending, the stored log files
 * through LogFileListener. A pending log gets the tracking cache attached, is serialized, wrapped
 * in plain or encrypted form, and posted. The reply status then decides the follow-up steps, and a
 * successful reply also makes the snapshot manager store the returned imprint. Response handling
 * is shared with LogFileListener through handleResponseFor.
 */
package app.telemetry.wire;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.h;

public class UmengLogUploader {

    private final int logVersion = 1;
    private ImprintManager logStore;
    private ImprintSnapshotManager snapshotManager;
    private Envelope pendingLog;
    private boolean encrypted = false;
    LogSerializer serializer;
    RequestStats callback;
    boolean deleteFailedLogs;
    private Context context;

    /**
     * These values match the raw numbers that LogFileListener compares against, so the two must
     * stay in step.
     */
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_SUCCESS = 2;
    private static final int RESULT_REJECTED = 3;

    // 供 LogFileListener 处理服务器返回的数据
    static int handleResponseFor(UmengLogUploader uploader, byte[] response) {
        return uploader.handleResponse(response);
    }

    public UmengLogUploader(Context context, RequestStats state) {
        logStore = ImprintManager.getInstance(context);
        snapshotManager = ImprintSnapshotManager.getInstance(context);
        this.context = context;
        this.callback = state;
        serializer = new LogSerializer(context);
        serializer.setStats(callback);
    }

    public void setPendingLog(Envelope log) {
        pendingLog = log;
    }

    public void setEncrypted(boolean b) {
        encrypted = b;
    }

    public void setDeleteFailedLogs(boolean b) {
        deleteFailedLogs = b;
    }

    public void setErrorCallback(SendResultListener listener) {
        snapshotManager.setListener(listener);
    }

    public void send() {
        // Nothing in this class resets pendingLog, so once it is set, every send takes this path
        // until setPendingLog(null) is called.
        if (pendingLog != null) {
            sendPendingLog();
        } else {
            sendCachedLogs();
        }
    }

    private void sendCachedLogs() {
        h.a(context).h().a(new LogFileListener(this));
    }

    /**
     * 发送一个新生成的log
     */
    private void sendPendingLog() {
        // refreshIfDue runs before getCache, so the envelope carries the cache as it stands after
        // any refresh.
        logStore.refreshIfDue();
        pendingLog.setIdTracking(logStore.getCache());
        byte[] bin = serialize(pendingLog);
        if (bin == null) {
            DebugLogger.error("message is null");
        } else {
            // encrypted chooses between build and buildEncrypted. Both receive the app key and the
            // serialized bytes, and the result becomes the posted body.
            final byte[] body = (!encrypted ? LogEncryptor.build(context, AnalyticsConfig.getAppkey(context), bin) :
                    LogEncryptor.buildEncrypted(context, AnalyticsConfig.getAppkey(context), bin)).toBytes();
            h.a(context).f();
            int status;
            byte[] effects = serializer.post(body) ;
            if (effects == null) {
                status = RESULT_FAILED;
            } else {
                status = handleResponse(effects);
            }

            switch (status) {
                case RESULT_FAILED:
                    // With deleteFailedLogs set, a failed body is not passed on and only the
                    // warning remains.
                    if (!deleteFailedLogs) {
                        h.a(context).b(body);
                    }
                    DebugLogger.warn("connection error");
                    break;
                case RESULT_SUCCESS:
                    if (callback.isFirstActivation()) {
                        callback.markFirstActivate();
                    }
                    // Only success clears the history and marks first activation. A rejected reply
                    // still saves state but leaves the history alone.
                    logStore.clearHistory();
                    callback.saveState();
                    break;
                case RESULT_REJECTED:
                    callback.saveState();
                    break;
            }
        }
    }

    private int handleResponse(byte[] response) {
        Response resp = new Response();
        ImprintCacheDecoder decoder = new ImprintCacheDecoder(new MemoryBuffer());
        try {
            decoder.decode(resp, response);
            // Only respCode 1 stores the returned imprint and counts as success; any other code
            // yields RESULT_REJECTED. An exception is printed, and the status still comes from
            // whatever respCode holds at that point.
            if (resp.respCode == 1) {
                snapshotManager.updateSnapshot(resp.getImprint());
                snapshotManager.save();
            }
            DebugLogger.info("send log:" + resp.getMsg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp.respCode == 1 ? RESULT_SUCCESS : RESULT_REJECTED;
    }

    private byte[] serialize(Envelope log) {
        byte[] binaryLog = null;
        // Returns null for a null log or a failed encode; sendPendingLog treats null as an error
        // and sends nothing.
        if (log != null) {
            try {
                byte[] bytes = new ImprintCacheEncoder().encode(log);
                if (DebugLogger.DEBUG) {
                    DebugLogger.debug(log.toString());
                }
                binaryLog = bytes;
            } catch (Exception e) {
                DebugLogger.warn("Fail to serialize log ...", e);
            }
        }
        return binaryLog;
    }

}
