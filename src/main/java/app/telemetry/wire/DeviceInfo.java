package app.telemetry.wire;

import android.content.Context;

/**
 * The id of the current session, as the engine stored it.
 */
public final class DeviceInfo {
    static final String SESSION_ID = "session_id";

    private DeviceInfo() {
    }

    public static String getSessionId(Context context) {
        return PreferenceStore.getPreferences(context).getString(SESSION_ID, null);
    }
}
