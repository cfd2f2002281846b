package com.baidu.platformsdk.wxpay;

import android.app.Activity;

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

	/** QQ sign-in needs the QQ plugin, which this build does not carry: always 2. */
	public static void qqAuth(Activity activity, String type, IAuthCallback callback) {
		callback.onCallback(2, null, null, null);
	}
}
