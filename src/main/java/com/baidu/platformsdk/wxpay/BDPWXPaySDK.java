package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.baidu.platformsdk.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
}
