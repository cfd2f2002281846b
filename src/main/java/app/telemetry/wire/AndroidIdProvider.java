/*
 * Reads the secure ANDROID_ID setting from the context's content resolver on every call of
 * getRawValue, with nothing cached between calls.
 */
package app.telemetry.wire;

import android.content.Context;
import android.provider.Settings;

/**
 * Supplies the Android id under the id type "android_id".
 */
public class AndroidIdProvider extends ImprintProperty {
    private final Context context;

    public AndroidIdProvider(Context context) {
        super("android_id");
        this.context = context;
    }

    @Override
    public String getRawValue() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
