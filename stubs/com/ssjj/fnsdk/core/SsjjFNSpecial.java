// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): channel-specific APIs. This channel has none.
package com.ssjj.fnsdk.core;

import android.app.Activity;
import android.util.Log;

public class SsjjFNSpecial {
	private static final SsjjFNSpecial INSTANCE = new SsjjFNSpecial();

	public static SsjjFNSpecial getInstance() {
		return INSTANCE;
	}

	public boolean isSurportApi(String api) {
		return false;
	}

	public void invoke(Activity activity, String api, SsjjFNParams params, SsjjFNListener listener) {
		Log.i("FNSDK", "invoke " + api + ": not supported");
	}
}
