/*
 * Receives WeChat SDK callbacks and passes payment results back to the host app as a broadcast.
 * onCreate and onNewIntent both hand the incoming intent to IWXAPI.handleIntent, which calls back
 * onReq or onResp. onResp turns the SDK error code into an integer status, broadcasts it within
 * this package and finishes the activity.
 */
package com.baidu.platformsdk.wxpay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.platformsdk.utils.ActivityUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Receivers listen for this action and read the int status from the WX_PAY_RESULT_STATUS
     * extra.
     */
    public static final String WX_PAY_RESULT_ACTION = "com.baidu.bdgame.sdk.weixin.action";
    public static final String WX_PAY_RESULT_STATUS = "RESULT_STATUS";

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityUtils.requestOrientation(this);
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls see this new one, not the launching
        // intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses (type 5) are handled; others leave the activity open.
        if (resp.getType() == 5) {
            Log.i(WXEntryActivity.class.getSimpleName(), String.valueOf(resp.errCode) + ", " + resp.errStr);

            Intent intent = new Intent();
            // Restricting the package limits delivery to receivers in this app.
            intent.setPackage(getPackageName());
            intent.setAction(WX_PAY_RESULT_ACTION);
            intent.putExtra(WX_PAY_RESULT_STATUS, parsePayResult(resp.errCode));
            sendBroadcast(intent);

            finish();
        }
    }

    /**
     * Maps success to 0, user cancel to 3, auth-denied, send-failed and unsupported to 2, and any
     * other code to 1.
     */
    private int parsePayResult(int code) {
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                return 0;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return 3;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                return 2;

            default:
                return 1;
        }
    }
}
