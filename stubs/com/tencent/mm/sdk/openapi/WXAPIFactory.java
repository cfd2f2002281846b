package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the WeChat open SDK's factory and for the WeChat app behind it. The app side keeps the
 * WeChat user signed in on the device ({@link #signedInOpenId}) and the sign-in codes it issued; a
 * sign-in request is answered at once to the handler last given to handleIntent: a code when a user is
 * signed in, else "cancelled". The platform server stand-in exchanges codes through
 * {@link #exchangeCode}. A pay request is kept unanswered (the order stays unpaid) until a test
 * answers it ({@link #answerPay}); the app is installed only when {@link #installedApi} is set.
 */
public class WXAPIFactory {

	/** The WeChat user signed in on this device, or null. */
	public static volatile String signedInOpenId;

	private static final Map<String, String> codes = new HashMap<String, String>();

	/** The API level of the WeChat app on this device; 0: not installed. */
	public static volatile int installedApi;

	/** Pay requests the app got and nobody has answered: an order stays unpaid until a test answers. */
	private static final List<PayReq> payRequests = new ArrayList<PayReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				this.handler = handler;
				deliverPay(intent, handler);
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return installedApi;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof PayReq) {
					if (installedApi == 0) {
						return false;
					}
					synchronized (payRequests) {
						payRequests.add((PayReq) req);
					}
					return true;
				}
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

	/** The oldest unanswered pay request, or null. */
	public static PayReq pendingPay() {
		synchronized (payRequests) {
			return payRequests.isEmpty() ? null : payRequests.get(0);
		}
	}

	/**
	 * The user finishes the oldest pay request with errCode (BaseResp.ErrCode): the answer goes to
	 * the handler that handles the returned intent (the app's WXEntryActivity).
	 */
	public static Intent answerPay(int errCode) {
		PayReq req;
		synchronized (payRequests) {
			req = payRequests.remove(0);
		}
		return new Intent().putExtra(EXTRA_PAY_ERR, errCode).putExtra(EXTRA_PAY_PREPAY_ID, req.prepayId);
	}

	private static final String EXTRA_PAY_ERR = "_wxapi_payresp_errcode";
	private static final String EXTRA_PAY_PREPAY_ID = "_wxapi_payresp_prepayid";

	static boolean deliverPay(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_PAY_ERR)) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR, BaseResp.ErrCode.ERR_COMM);
		resp.prepayId = intent.getStringExtra(EXTRA_PAY_PREPAY_ID);
		handler.onResp(resp);
		return true;
	}
}
