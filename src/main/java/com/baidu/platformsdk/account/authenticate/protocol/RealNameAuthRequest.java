/*
 * Sends the entered real name and ID number, with the access token, as an AES-encrypted request
 * and reads back the confirmed record. It follows the same create, buildBody and tryRecover
 * pattern as the status request. On result code 0, four response fields must be non-empty before a
 * result is built. That result carries no URL, cashier flag or AuthInfo, so its JSON form has only
 * the version and IsRealNameAuth.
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

public class RealNameAuthRequest extends ProtocolCoder<AuthenticateResult> {

    private static final short actionId = 0x35;

    private String accessToken;
    private String realName;
    private String idCard;

    protected RealNameAuthRequest(Context context, String method, ProtocolContext protocolContext) {
        super(context, method, protocolContext);
    }

    /**
     * Performs no format check on the name or ID. The form's checkInput is where those rules are
     * applied.
     */
    public static RealNameAuthRequest create(Context context, String accessToken, String realName, String idCard) {
        RealNameAuthRequest request = new RealNameAuthRequest(
                context, ProtocolConstants.AUTHENTICATE_URL, ProtocolContext.obtain());

        request.setEncryptType(ENCRYPT_AES);
        request.setActId(actionId);

        request.accessToken = accessToken;
        request.realName = realName;
        request.idCard = idCard;

        return request;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();

        body.put("AccessToken", accessToken);
        body.put("RealName", realName);
        body.put("IdCard", idCard);

        return body;
    }

    @Override
    protected boolean tryRecover(ProtocolContext context, int resultCode, MutablePair<String, AuthenticateResult> stringAuthenticateResultPair, JSONObject responseBody) {
        // The base result is ignored; only the checks below decide the return value.
        super.tryRecover(context, resultCode, stringAuthenticateResultPair, responseBody);

        // A non-zero code returns true without a result, just as in AuthStatusRequest.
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

            // The name and ID number are read back from the response rather than copied from this
            // request's fields, so the result shows what the server confirmed.
            final String REAL_NAME = "RealName";

            String realName = JsonUtil.getString(responseBody, REAL_NAME);

            if (TextUtils.isEmpty(realName)) {
                stringAuthenticateResultPair.first = absentMessage(REAL_NAME);

                return false;
            }

            final String ID_CARD = "IdCard";

            String idCard = JsonUtil.getString(responseBody, ID_CARD);

            if (TextUtils.isEmpty(idCard)) {
                stringAuthenticateResultPair.first = absentMessage(ID_CARD);

                return false;
            }

            AuthenticateResult result = new AuthenticateResult();

            result.setBaiduOauthId(realNameAuthId);
            result.setIsRealNameAuth(isRealNameAuth);
            result.setRealName(realName);
            result.setIdCard(idCard);
            // Taken from local storage rather than from the response.
            result.setRealNameAuthVersion(AccountUtils.getRealNameAuthVersion(getContext()));

            stringAuthenticateResultPair.first = "ok";
            stringAuthenticateResultPair.second = result;

            return true;
        }

        return true;
    }
}
