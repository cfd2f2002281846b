package app.telemetry.wire;

import android.content.Context;
import android.os.Build;

/**
 * Supplies the hardware serial number under the id type "serial".
 */
public class SettingsIdProvider extends ImprintProperty {

    public SettingsIdProvider(Context context) {
        super("serial");
    }

    @Override
    public String getRawValue() {
        return Build.SERIAL;
    }
}
