/*
 * Supplies a property whose raw value is the device id that PermissionUtil returns for the stored
 * Context.
 */
package app.telemetry.wire;

import android.content.Context;

public class DeviceIdProvider extends ImprintProperty {

	private static final String DEVICE_ID_KEY = "idmd5";
	private Context context;

	public DeviceIdProvider(Context context) {
		super(DEVICE_ID_KEY);
		this.context=context;
	}

	@Override
	public String getRawValue() {
		return PermissionUtil.getDeviceId(context);
	}
	
}
