/*
 * Logs in with an open id and its token under action 78 with AES encryption. The only factory,
 * newInstance, builds an anonymous subclass whose buildOpenIdParams supplies openid and qqToken,
 * and buildBody forwards to that hook. The constructor turns off updating the newest login user
 * for every instance. parseAccount produces a type 4 token. handleErrorCode records the login type
 * for two codes and, for four codes, returns a LoginContext with the server's access token and
 * alert text.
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

public abstract class OpenIdLoginProtocol extends BaseLoginCoder {
    private String platformName;

    /**
     * Being private, it lets subclasses be made only inside this class, as newInstance does.
     */
    private OpenIdLoginProtocol(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);

        // Done in the constructor, so it holds no matter which factory or subclass creates the
        // instance.
        setUpdateNewLoginUser(false);
    }

    public static OpenIdLoginProtocol newInstance(
            Context context, final String openId, final String qqToken) {

        OpenIdLoginProtocol instance = new OpenIdLoginProtocol(
                context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create()) {

            @Override
            protected JSONObject buildOpenIdParams(ProtocolContext ctx)
                    throws JSONException {
                JSONObject params = new JSONObject();
                params.put("openid", openId);
                params.put("qqToken", qqToken);

                return params;
            }
        };

        instance.setEncryptType(ENCRYPT_AES);
        instance.setActId((short) 78);

        return instance;
    }

    /**
     * Hook for subclasses; whatever it returns becomes the request body unchanged.
     */
    protected abstract JSONObject buildOpenIdParams(ProtocolContext ctx)
            throws JSONException;

    @Override
    protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
        return buildOpenIdParams(ctx);
    }


    @Override
    protected MutablePair<Boolean, String> parseAccount(
            LoginUser mtUser, JSONObject bodyOfServer) {
        // The base parse runs first; the pair then reports success in first and an error message
        // in second.
        super.parseAccount(mtUser, bodyOfServer);

        MutablePair<Boolean, String> r = new MutablePair<Boolean, String>(true, null);

        String accountId = JsonUtil.getString(bodyOfServer, "AccountID");
        // A missing id or sign fails with the base absent-field message and leaves the user
        // untouched.
        if (TextUtils.isEmpty(accountId)) {
            r.first = false;
            r.second = super.absentMessage("AccountID");
            return r;
        }

        String autoLoginSign = JsonUtil.getString(bodyOfServer, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            r.first = false;
            r.second = super.absentMessage("AutoLoginSign");
            return r;
        }

        AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setAccountType(4);
        autoLoginToken.setAccountId(accountId);
        autoLoginToken.setAutoLoginSign(autoLoginSign);


        // The login name is replaced only when platformName is non-empty; otherwise the value left
        // by the base parse stays.
        if (!TextUtils.isEmpty(platformName)) {
            mtUser.setLoginName(platformName);
        }
        mtUser.setAutoLoginToken(autoLoginToken);

        return r;
    }


    @Override
    protected boolean handleErrorCode(
            ProtocolContext ctx, int errorCode,
            MutablePair<String, Object> result, JSONObject json) {
        // Codes 41100 and 34100 also record login type 4 for the platform, but only when a name is
        // present.
        if (errorCode == 41100
                || errorCode == 34100) {
            if (!TextUtils.isEmpty(platformName)) {
                AccountActions.recordLoginType(getContext(), 4,
                        platformName);
            }
        }

        // these codes hand the caller what it needs to log in again
        if (errorCode == 41100
                || errorCode == 34100
                || errorCode == 41101
                || errorCode == 34101) {
            // The LoginContext takes the AccessToken and alert title and body from the error
            // reply, so the caller can show the guide and retry.
            LoginContext loginContext = new LoginContext();
            loginContext.setAccessToken(JsonUtil.getString(json, "AccessToken"));
            if (!TextUtils.isEmpty(platformName)) {
                loginContext.setPlatformName(platformName);
            }
            loginContext.setAccountType(4);
            LoginGuide loginGuide = new LoginGuide();
            loginGuide.setTitle(JsonUtil.getString(json, "AlertMessageTitle"));
            loginGuide.setMessage(JsonUtil.getString(json, "AlertMessageBody"));
            loginContext.setLoginGuide(loginGuide);
            result.second = loginContext;
        }
        // True is returned for every code, including ones neither branch matches.
        return true;
    }
}
