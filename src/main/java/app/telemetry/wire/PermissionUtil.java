package app.telemetry.wire;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Permission check and the device id the analytics client reports.
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * MD5 of the Android id, or null when there is none.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? null : StreamUtils.digest(androidId);
    }
}
