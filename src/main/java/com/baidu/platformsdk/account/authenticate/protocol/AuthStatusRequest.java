/*
 * Builds the encrypted status query that AuthenticateFlow sends before login or payment, and turns
 * its reply into an AuthenticateResult. create sets AES encryption, the action id, the token and
 * the "from" value. buildBody writes the token and "from" as JSON. On result code 0, tryRecover
 * requires five response fields to be non-empty and stops at the first missing one with
 * absentMessage. Otherwise it fills the pair with "ok" and a new result.
 */
package com.baidu.platformsdk.account.authenticate.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthStatusRequest extends ProtocolCoder<AuthenticateResult> {
    /**
     * Both request classes post to AUTHENTICATE_URL and differ by this id: 0x37 here, 0x35 in
     * RealNameAuthRequest.
     */
    private static final short actionId = 0x37;

    private String accessToken;
    /**
     * "0" on the login path and "1" on the payment path, as AuthenticateFlow passes it.
     */
    private String from;

    protected AuthStatusRequest(Context context, String method, ProtocolContext protocolContext) {
        super(context, method, protocolContext);
    }

    /**
     * The constructor is protected, so callers go through create, which sets the encryption type
     * and action id every time.
     */
    public static AuthStatusRequest create(Context context, String oauthToken, String from) {
        AuthStatusRequest request = new AuthStatusRequest(
            context, ProtocolConstants.AUTHENTICATE_URL, ProtocolContext.obtain());

        request.setEncryptType(ENCRYPT_AES);
        request.setActId(actionId);

        request.accessToken = oauthToken;
        request.from = from;

        return request;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject object = new JSONObject();

        object.put("AccessToken", accessToken);
        object.put("From", from);

        return object;
    }

    @Override
    protected boolean tryRecover(ProtocolContext context, int resultCode,
                                 MutablePair<String, AuthenticateResult> stringAuthenticateResultPair, JSONObject responseBody) {

        // The base result is ignored; the return value of this method decides.
        super.tryRecover(context, resultCode, stringAuthenticateResultPair, responseBody);

        // For a non-zero code the method returns true and builds no result, leaving the pair as
        // the base class set it.
        if (resultCode == 0) {
            final String IS_REAL_NAME_AUTH = "IsRealNameAuth";

            String isRealNameAuth = JsonUtil.getString(responseBody, IS_REAL_NAME_AUTH);

            if (TextUtils.isEmpty(isRealNameAuth)) {
                stringAuthenticateResultPair.first = absentMessage(IS_REAL_NAME_AUTH);

                return false;
            }

            final String BAIDU_OAUTH_ID = "BaiduOauthID";

            String realNameAuthId = JsonUtil.getString(responseBody, BAIDU_OAUTH_ID);

            if (TextUtils.isEmpty(realNameAuthId)) {
                stringAuthenticateResultPair.first = absentMessage(BAIDU_OAUTH_ID);

                return false;
            }

            final String AUTH_INFO = "AuthInfo";

            String authInfo = JsonUtil.getString(responseBody, AUTH_INFO);

            if (TextUtils.isEmpty(authInfo)) {
                stringAuthenticateResultPair.first = absentMessage(AUTH_INFO);

                return false;
            }

            final String REAL_NAME_AUTH_URL = "RealNameAuthUrl";

            String realNameAuthUrl = JsonUtil.getString(responseBody, REAL_NAME_AUTH_URL);

            if (TextUtils.isEmpty(realNameAuthUrl)) {
                stringAuthenticateResultPair.first = absentMessage(REAL_NAME_AUTH_URL);

                return false;
            }

            final String IS_ENTER_CASHIER = "IsEnterCashier";

            String isEnterCashier = JsonUtil.getString(responseBody, IS_ENTER_CASHIER);

            if (TextUtils.isEmpty(isEnterCashier)) {
                stringAuthenticateResultPair.first = absentMessage(IS_ENTER_CASHIER);

                return false;
            }

            // The key starts with a lower-case "i" and, unlike the five fields above, is not
            // required. A missing value means AuthenticateFlow's "1".equals test fails and no
            // bind-phone step runs.
            final String IS_BIND_PHONE_FLAG = "isBindPhoneFlag";

            String bindPhoneFlag = JsonUtil.getString(responseBody, IS_BIND_PHONE_FLAG);

            AuthenticateResult result = new AuthenticateResult();

            result.setAuthInfo(authInfo);
            result.setBaiduOauthId(realNameAuthId);
            result.setIsRealNameAuth(isRealNameAuth);
            // Taken from the locally stored version, not from the response.
            result.setRealNameAuthVersion(AccountUtils.getRealNameAuthVersion(getContext()));
            result.setRealNameAuthUrl(realNameAuthUrl);
            result.setIsEnterCashier(isEnterCashier);
            result.setBindPhoneFlag(bindPhoneFlag);

            stringAuthenticateResultPair.first = "ok";
            stringAuthenticateResultPair.second = result;

            return true;
        }

        return true;
    }
}
