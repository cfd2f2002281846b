package app.telemetry.wire;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Supplies the Wi-Fi MAC address under the id type "mac"; null without the Wi-Fi state permission.
 */
public class ContextIdProvider extends ImprintProperty {
    private final Context context;

    public ContextIdProvider(Context context) {
        super("mac");
        this.context = context;
    }

    @Override
    public String getRawValue() {
        try {
            if (PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return wifi.getConnectionInfo().getMacAddress();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
