/*
 * Opens private SharedPreferences, by default the file analytics_state, or any name a caller
 * passes.
 */
package app.telemetry.wire;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the analytics client.
 */
public final class PreferenceStore {
    private static final String NAME = "analytics_state";

    private PreferenceStore() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPreferences(context, NAME);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
