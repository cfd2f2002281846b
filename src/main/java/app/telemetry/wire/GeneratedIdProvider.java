package app.telemetry.wire;

import android.os.Build;

/**
 * Supplies a digest of the build fingerprint under the id type "build".
 */
public class GeneratedIdProvider extends ImprintProperty {

    public GeneratedIdProvider() {
        super("build");
    }

    @Override
    public String getRawValue() {
        return Build.FINGERPRINT == null ? null : StreamUtils.digest(Build.FINGERPRINT);
    }
}
