/*
 * Logs in with an authorization code. newInstance returns an anonymous subclass whose
 * buildRequestBody puts the code under "code", and buildBody hands off to that hook. Replies are
 * parsed into an auto-login token of type 4. Four error codes produce a LoginContext that carries
 * the server's access token and alert text. The constructor turns off updating the new login user,
 * so that holds for every instance.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthorizationCodeProtocol extends BaseLoginCoder {
    private String authCode;

    /**
     * The constructor is private, so the only subclass is the anonymous one in newInstance, which
     * can reach it as nested code.
     */
    private AuthorizationCodeProtocol(Context context, String url, ProtocolContext dataContext) {
        super(context, url, dataContext);
        setUpdateNewLoginUser(false);
    }

    public static AuthorizationCodeProtocol newInstance(Context context, String mAuthCode) {
        // The anonymous class captures the code from the parameter instead of a field, so the body
        // carries exactly the value given here.
        AuthorizationCodeProtocol coder = new AuthorizationCodeProtocol(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance()) {
            @Override
            protected JSONObject buildRequestBody(ProtocolContext dataContext) throws JSONException {
                JSONObject requestBody = new JSONObject();
                requestBody.put("code", mAuthCode);
                return requestBody;
            }
        };

        coder.setEncryptType(ENCRYPT_AES);
        // Action id 76 selects the server operation for this request.
        coder.setActId((short) 76);
        return coder;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext dataContext) throws JSONException {
        return buildRequestBody(dataContext);
    }

    @Override
    protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser, JSONObject bodyJson) {
        super.parseAccount(loginUser, bodyJson);

        MutablePair<Boolean, String> pair = new MutablePair<Boolean, String>(true, null);
        String key = "AccountID";
        String accIdValue = JsonUtil.optString(bodyJson, key);
        if (TextUtils.isEmpty(accIdValue)) {
            pair.first = false;
            pair.second = absentMessage(key);
            return pair;
        } else {
            key = "AutoLoginSign";
            String signValue = JsonUtil.optString(bodyJson, key);
            if (TextUtils.isEmpty(signValue)) {
                pair.first = false;
                pair.second = absentMessage(key);
                return pair;
            }

            AutoLoginToken autoLoginToken = new AutoLoginToken();
            // Type 4 ties the token to this login route. handleErrorCode uses the same value for
            // the LoginContext and for removing an account.
            autoLoginToken.setAutoLoginType(4);
            autoLoginToken.setAccountId(accIdValue);
            autoLoginToken.setAutoLoginSign(signValue);
            if (!TextUtils.isEmpty(authCode)) {
                loginUser.setUserName(authCode);
            }
            loginUser.setAutoLoginToken(autoLoginToken);
        }
        return pair;
    }

    @Override
    protected boolean handleErrorCode(ProtocolContext dataContext, int errCode, MutablePair<String, Object> pair, JSONObject bodyJson) {
        // Only 41100 and 34100 remove the stored type 4 account, and only when authCode is
        // non-empty. 41101 and 34101 skip this and go straight to building the login context.
        if ((errCode == 41100 || errCode == 34100)
                && !TextUtils.isEmpty(authCode)) {
            AccountActions.removeAccount(getContext(), 4, authCode);
        }

        // For all four codes, pair.second becomes a LoginContext so the caller gets the server's
        // AccessToken plus the AlertMessageTitle and AlertMessageBody text.
        if (errCode == 41100 || errCode == 34100
                || errCode == 41101 || errCode == 34101) {
            LoginContext lc = new LoginContext();
            lc.setAccessToken(JsonUtil.optString(bodyJson, "AccessToken"));
            if (!TextUtils.isEmpty(authCode)) {
                lc.setUserName(authCode);
            }
            lc.setLoginType(4);
            LoginGuide loginGuide = new LoginGuide();
            loginGuide.setTitle(JsonUtil.optString(bodyJson, "AlertMessageTitle"));
            loginGuide.setMessage(JsonUtil.optString(bodyJson, "AlertMessageBody"));
            lc.setLoginGuide(loginGuide);
            pair.second = lc;
        }

        // Returns true for every code, including unlisted ones, whose pair is left untouched.
        return true;
    }

    /**
     * Hook that supplies the request JSON; buildBody returns exactly what it builds.
     */
    protected abstract JSONObject buildRequestBody(ProtocolContext dataContext) throws JSONException;
}
