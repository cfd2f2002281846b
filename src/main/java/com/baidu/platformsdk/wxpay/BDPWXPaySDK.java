package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.wxpay.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with WeChat or QQ for the login page. WeChat answers with a sign-in code (result 0), or
 * 3 when the user cancels, 2 when the request cannot be sent.
 */
public class BDPWXPaySDK {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String PLUGIN_PACKAGE = "com.baidu.platformsdk.wxpay";
	private static final int QQ_AUTH_REQUEST = 0x5151;

	public static void auth(Activity activity, String type, final IAuthCallback callback) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		api.handleIntent(activity.getIntent(), new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq req) {
			}

			@Override
			public void onResp(BaseResp resp) {
				if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
					callback.onCallback(0, null, ((SendAuth.Resp) resp).code, null);
				} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
					callback.onCallback(3, resp.errStr, null, null);
				} else {
					callback.onCallback(2, resp.errStr, null, null);
				}
			}
		});
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = type;
		if (!api.sendReq(req)) {
			callback.onCallback(2, null, null, null);
		}
	}

	/**
	 * QQ sign-in runs in the login plugin app: it answers the login activity with the QQ openid and
	 * token (0), or cancelled (3); without the plugin the answer is 1.
	 */
	public static void qqAuth(Activity activity, String type, final IAuthCallback callback) {
		if (activity instanceof LoginActivity) {
			((LoginActivity) activity).setOnActivityResultListener(new LoginActivity.OnActivityResultListener() {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					if (requestCode != QQ_AUTH_REQUEST) {
						return;
					}
					if (resultCode == Activity.RESULT_OK && data != null) {
						callback.onCallback(0, null, data.getStringExtra("openid"), data.getStringExtra("token"));
					} else {
						callback.onCallback(3, null, null, null);
					}
				}
			});
		}
		try {
			activity.startActivityForResult(new Intent(PLUGIN_PACKAGE + ".action.QQ_AUTH").setPackage(PLUGIN_PACKAGE)
					.putExtra("type", type), QQ_AUTH_REQUEST);
		} catch (ActivityNotFoundException e) {
			callback.onCallback(1, null, null, null);
		}
	}

	/** The pay plugin this build carries (SDK level, version). */
	private static final int PLUGIN_SDK_VERSION = 1;
	private static final int PLUGIN_VERSION = 1;

	/** The WeChat and pay plugin versions on the device; all 0 when WeChat is not installed. */
	public static BDPWXPayVersion getBDPWXPayVersion(Context context) {
		int weixin = WXAPIFactory.createWXAPI(context, APP_ID, true).getWXAppSupportAPI();
		return weixin == 0 ? new BDPWXPayVersion(0, 0, 0)
				: new BDPWXPayVersion(PLUGIN_SDK_VERSION, PLUGIN_VERSION, weixin);
	}

	/**
	 * Sends the pay request the order's parameter (JSON) describes. WeChat's answer comes back
	 * through WXEntryActivity's broadcast: 0 paid, 1 unknown, 2 failed, 3 cancelled; 2 at once when
	 * the request can't be sent.
	 */
	public static void pay(final Activity activity, String parameter, final IPayCallback callback) {
		PayReq req = new PayReq();
		try {
			JSONObject json = new JSONObject(parameter);
			req.appId = json.optString("appid");
			req.partnerId = json.optString("partnerid");
			req.prepayId = json.optString("prepayid");
			req.nonceStr = json.optString("noncestr");
			req.timeStamp = json.optString("timestamp");
			req.packageValue = json.optString("package");
			req.sign = json.optString("sign");
		} catch (JSONException e) {
			callback.onCallback(2, null);
			return;
		}
		final Context app = activity.getApplicationContext();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				app.unregisterReceiver(this);
				callback.onCallback(intent.getIntExtra(WXEntryActivity.WX_PAY_RESULT_STATUS, 1), null);
			}
		};
		app.registerReceiver(receiver, new IntentFilter(WXEntryActivity.WX_PAY_RESULT_ACTION));
		if (!WXAPIFactory.createWXAPI(activity, APP_ID, true).sendReq(req)) {
			app.unregisterReceiver(receiver);
			callback.onCallback(2, null);
		}
	}

	/** Opens the download page of the plugin version the server names. */
	public static void updateApp(Context context, int version, String url, IPayCallback callback) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		callback.onCallback(0, null);
	}
}
