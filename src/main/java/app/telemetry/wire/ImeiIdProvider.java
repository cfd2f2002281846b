/*
 * Supplies the device IMEI as the "imei" imprint property, read from the telephony service.
 */
package app.telemetry.wire;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

public class ImeiIdProvider extends ImprintProperty {

    private static final String ID_TYPE = "imei";

    private Context context;

    public ImeiIdProvider(Context context) {
        super(ID_TYPE);
      this.context = context;
    }

    @Override
    public String getRawValue() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        //拥有读取手机状态的权限时返回IMEI，否则返回null
        String imei = null;
        try {
            // Null comes back without the READ_PHONE_STATE permission, and also when the check or
            // the lookup throws, since exceptions are swallowed.
            imei = PermissionUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE) ? tm.getDeviceId() : null;
        } catch (Exception e) {
        }
        return imei;
    }
}
