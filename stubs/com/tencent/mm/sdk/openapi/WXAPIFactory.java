package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the WeChat open SDK's factory and for the WeChat app behind it. The app side keeps the
 * WeChat user signed in on the device ({@link #signedInOpenId}) and the sign-in codes it issued; a
 * sign-in request is answered at once to the handler last given to handleIntent: a code when a user is
 * signed in, else "cancelled". The platform server stand-in exchanges codes through
 * {@link #exchangeCode}.
 */
public class WXAPIFactory {

	/** The WeChat user signed in on this device, or null. */
	public static volatile String signedInOpenId;

	private static final Map<String, String> codes = new HashMap<String, String>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				this.handler = handler;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req) || handler == null) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.state = ((SendAuth.Req) req).state;
				String openId = signedInOpenId;
				if (openId == null) {
					resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				} else {
					resp.code = "wx" + Long.toHexString(Double.doubleToLongBits(Math.random()));
					synchronized (codes) {
						codes.put(resp.code, openId);
					}
				}
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** The WeChat user a code was issued for (each code once), or null. */
	public static String exchangeCode(String code) {
		synchronized (codes) {
			return codes.remove(code);
		}
	}
}
