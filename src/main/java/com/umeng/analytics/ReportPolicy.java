package com.umeng.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * When the analytics client uploads: the strategies ReportPolicyManager chooses from.
 */
public class ReportPolicy {

    /**
     * A strategy: a() tells whether it still holds, b(end, last) whether to upload now, given
     * whether a session just ended and when the last upload was made.
     */
    public interface i {
        boolean a();

        boolean b(boolean end, long last);
    }

    private static boolean since(long last, long interval) {
        return System.currentTimeMillis() - last >= interval;
    }

    /** Debug: every 15 seconds. */
    public static class a implements i {
        public a(Context context) {
        }

        public boolean a() {
            return true;
        }

        public boolean b(boolean end, long last) {
            return since(last, 15000);
        }
    }

    /** Set by the upload level: as often as the level's interval allows, while the level is on. */
    public static class b implements i {
        private final app.telemetry.wire.ReportPolicy tracker;

        public b(Context context, app.telemetry.wire.ReportPolicy tracker) {
            this.tracker = tracker;
        }

        public boolean a() {
            return tracker.isEnabled();
        }

        public boolean b(boolean end, long last) {
            return since(last, tracker.getIntervalMs());
        }
    }

    /** A fixed period set by the app, in ms. */
    public static class c implements i {
        private final int interval;

        public c(int interval) {
            this.interval = interval;
        }

        public boolean a() {
            return true;
        }

        public boolean b(boolean end, long last) {
            return since(last, interval);
        }
    }

    /** At the end of each session. */
    public static class d implements i {
        public boolean a() {
            return true;
        }

        public boolean b(boolean end, long last) {
            return end;
        }
    }

    /** A period sent by the collector, in ms. */
    public static class e implements i {
        private int interval;

        public e(Context context, int interval) {
            this.interval = interval;
        }

        public void a(int interval) {
            this.interval = interval;
        }

        public boolean a() {
            return interval > 0;
        }

        public boolean b(boolean end, long last) {
            return since(last, interval);
        }
    }

    /** Once a day. */
    public static class g implements i {
        public g(Context context) {
        }

        public boolean a() {
            return true;
        }

        public boolean b(boolean end, long last) {
            return since(last, 24L * 60 * 60 * 1000);
        }
    }

    /** At once, whenever there is something to send. */
    public static class h implements i {
        public boolean a() {
            return true;
        }

        public boolean b(boolean end, long last) {
            return true;
        }
    }

    /** When ten records wait. */
    public static class j implements i {
        private final AtomicInteger pending;

        public j(AtomicInteger pending) {
            this.pending = pending;
        }

        public boolean a() {
            return true;
        }

        public boolean b(boolean end, long last) {
            return pending.get() >= 10;
        }
    }

    /** At the end of a session while on Wi-Fi. */
    public static class k implements i {
        private final Context context;

        public k(Context context) {
            this.context = context;
        }

        public boolean a() {
            return true;
        }

        public boolean b(boolean end, long last) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return end && info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }
}
