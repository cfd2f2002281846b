package app.telemetry.wire;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.umeng.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The analytics engine behind ReportManager. It keeps sessions (with the pages PageActivityTracker
 * stored) and the records handed in through sendData, puts them into an Envelope and hands it to
 * UmengLogUploader when the report policy says so. It also installs the CrashHandler, whose
 * reports are sent at once (and cached for the next upload when that fails).
 */
public class ReportConfig implements ReportSink {
    /** A resume within this time after a pause continues the session. */
    private static final long SESSION_GAP_MS = 30000;
    private static final String SESSION_START = "session_start";
    private static final String SESSION_END = "session_end";
    private static final String REPORT_INTERVAL = "report_interval";

    final Context context;
    final ReportPolicy tracker;
    final Period periodSetting;
    final PolicyConfig policyConfig;
    final PolicyConfig abTest;
    final AtomicInteger batchTracker = new AtomicInteger();
    private final ReportPolicyManager policies;
    private final RequestStats stats;
    private final SharedPreferences prefs;
    private final List<SessionItem> sessions = new ArrayList<SessionItem>();
    private final List<ErrorCallback> pending = new ArrayList<ErrorCallback>();
    private long resumedAt;

    /**
     * The upload period the app set, kept across starts; unset until one is set.
     */
    static class Period {
        private final long interval;

        Period(long interval) {
            this.interval = interval;
        }

        boolean isSet() {
            return interval > 0;
        }

        long getInterval() {
            return interval;
        }
    }

    public ReportConfig(Context context) {
        this.context = context;
        this.prefs = PreferenceStore.getPreferences(context);
        this.tracker = ReportPolicy.getInstance(context);
        this.periodSetting = new Period(prefs.getLong(REPORT_INTERVAL, -1));
        this.policyConfig = new PolicyConfig(ImprintSnapshotManager.getInstance(context).getCache());
        this.abTest = policyConfig;
        this.stats = new RequestStats(context);
        this.policies = new ReportPolicyManager(this);
        // Without settings from the collector, upload at the end of each session.
        policies.setDefaults(1, -1);
        new CrashHandler().setReporter(new ExceptionListener() {
            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    sendImmediately(new ErrorReport(error));
                }
            }
        });
    }

    static void setReportInterval(ReportConfig config, int interval) {
        config.prefs.edit().putLong(REPORT_INTERVAL, interval).commit();
    }

    @Override
    public synchronized void sendData(ErrorCallback callback) {
        pending.add(callback);
        batchTracker.incrementAndGet();
        sendIfDue(false);
    }

    @Override
    public synchronized void sendImmediately(ErrorCallback callback) {
        pending.add(callback);
        send();
    }

    @Override
    public synchronized void onResume() {
        long now = System.currentTimeMillis();
        if (DeviceInfo.getSessionId(context) == null || now - prefs.getLong(SESSION_END, 0) > SESSION_GAP_MS) {
            String id = StreamUtils.digest(PermissionUtil.getDeviceId(context) + now).toLowerCase();
            prefs.edit().putString(DeviceInfo.SESSION_ID, id).putLong(SESSION_START, now).commit();
        }
        resumedAt = now;
        if (UploadTimingPolicy.getInstance(context, stats).shouldRefresh()) {
            send();
        }
    }

    @Override
    public synchronized void onPause() {
        long now = System.currentTimeMillis();
        SessionItem session = new SessionItem();
        session.setId(DeviceInfo.getSessionId(context));
        session.setStartTime(resumedAt > 0 ? resumedAt : prefs.getLong(SESSION_START, now));
        session.setEndTime(now);
        session.setDuration(now - session.startTime);
        session.setPages(PageActivityTracker.loadFromPreferences(prefs));
        prefs.edit().remove("activities").putLong(SESSION_END, now).commit();
        sessions.add(session);
        batchTracker.incrementAndGet();
        sendIfDue(true);
    }

    /**
     * Sends what waits and takes up the policy the collector's reply brings.
     */
    @Override
    public synchronized void flush() {
        send();
        policies.setIntervals(policyConfig);
    }

    private void sendIfDue(boolean sessionEnd) {
        if (policies.getPolicy(false).b(sessionEnd, stats.getRequestStartTime())) {
            send();
        }
    }

    private void send() {
        Envelope envelope = ReportPolicy.getInstance(context).fillReport(context, build());
        sessions.clear();
        pending.clear();
        batchTracker.set(0);
        UmengLogUploader uploader = new UmengLogUploader(context, stats);
        uploader.setErrorCallback(tracker);
        uploader.setPendingLog(envelope);
        int failed = stats.failedRequests;
        uploader.send();
        // Bodies that failed before are resent once the collector takes a new one.
        if (stats.failedRequests == failed && com.umeng.analytics.h.a(context).g()) {
            uploader.setPendingLog(null);
            uploader.send();
        }
    }

    private Envelope build() {
        Envelope envelope = new Envelope();
        envelope.setAppInfo(RequestStats.loadStats(context));
        RecordStruct record = new RecordStruct();
        record.recordId = AnalyticsConfig.getAppkey(context);
        record.kind = RecordKind.ANDROID;
        record.title = context.getPackageName();
        record.body = versionName();
        envelope.setRecord(record);
        envelope.setAdapter(new AdapterStruct());
        ExtraStruct extra = new ExtraStruct();
        extra.provider = prefs.getString(IdentityField.PROVIDER.getFieldName(), null);
        extra.puid = prefs.getString(IdentityField.PUID.getFieldName(), null);
        extra.sessionId = DeviceInfo.getSessionId(context);
        envelope.setExtra(extra);
        if (!sessions.isEmpty()) {
            envelope.setSessions(new ArrayList<SessionItem>(sessions));
        }
        String channel = AnalyticsConfig.getChannel(context);
        for (ErrorCallback callback : pending) {
            callback.onError(envelope, channel);
        }
        return envelope;
    }

    private String versionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionName);
        } catch (Exception e) {
            return "";
        }
    }
}
