/*
 * Logs a user back in from a stored auto-login token. create fixes action 62 with AES encryption
 * and keeps the platform name and token. buildBody sends the token's type, id and sign, and
 * parseAccount turns a good reply into a fresh token on the LoginUser. The new token keeps the old
 * account type, and a passport found for it, when present, supplies the BDUSS. handleErrorCode
 * tells the ProtocolContext about a missing or invalid token; for non-zero account types the
 * invalid case also hands back a LoginContext for logging in again.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestAutoLoginProtocol extends BaseLoginCoder {
    /**
     * Action id passed to setActId, which selects this request on the account endpoint.
     */
    private static final short actionCode = 62;
    private AutoLoginToken autoLoginToken;
    private String platformName;

    private GuestAutoLoginProtocol(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    public static GuestAutoLoginProtocol create(Context context, String platformName, AutoLoginToken token) {
        GuestAutoLoginProtocol instance = new GuestAutoLoginProtocol(
                context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create());
        instance.setEncryptType(ENCRYPT_AES);
        instance.setActId(actionCode);
        instance.platformName = platformName;
        instance.autoLoginToken = token;
        if (token.getAccountType() != 0) {
            // only account type 0 updates the newest login user
            instance.setUpdateNewLoginUser(false);
        }

        return instance;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
        JSONObject json = new JSONObject();
        // The type travels as a string, so a type 4 token is sent as "4" rather than as a number.
        json.put("AccountIDType", String.valueOf(autoLoginToken.getAccountType()));
        json.put("AccountIDValue", autoLoginToken.getAccountId());
        json.put("guestAutoLoginSign", autoLoginToken.getAutoLoginSign());

        return json;
    }

    @Override
    protected MutablePair<Boolean, String> parseAccount(LoginUser mtUser, JSONObject bodyOfServer) {
        // The base parse runs first, so its fields are filled even when this method later rejects
        // the reply.
        super.parseAccount(mtUser, bodyOfServer);

        MutablePair<Boolean, String> r = new MutablePair<Boolean, String>(true, null);
        String accountId = JsonUtil.getString(bodyOfServer, "AccountID");
        // An empty or absent id fails the parse with the base absent-field message before any
        // token is built; the sign is checked the same way next.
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

        AutoLoginToken newAutoLoginToken = new AutoLoginToken();
        // Only id and sign come from the reply; the type is copied from the request token, so a
        // type 1 token renews as type 1.
        newAutoLoginToken.setAccountType(autoLoginToken.getAccountType());
        newAutoLoginToken.setAccountId(accountId);
        newAutoLoginToken.setAutoLoginSign(autoLoginSign);

        mtUser.setLoginName(platformName);
        mtUser.setAutoLoginToken(newAutoLoginToken);

        // When no passport is found, the user keeps whatever BDUSS the base parse left.
        BDPlatformPassport passport = getPassportProvider().getPassport(getContext(), newAutoLoginToken);
        if (passport != null) {
            mtUser.setBduss(passport.getBaiduBDUSS());
        }

        return r;
    }


    @Override
    protected boolean handleErrorCode(ProtocolContext ctx, int errorCode, MutablePair<String, Object> result, JSONObject json) {
        // True is returned for every code, so the caller always gets this method's result, even
        // for codes not listed.
        switch (errorCode) {
            case 36005: {
                // 36005 only reports the missing token to the context and leaves result untouched.
                ctx.handleMissingToken(getContext(), autoLoginToken);
                break;
            }
            case 36100: {
                // For type 0 tokens the result's second slot is cleared, and invalid-token
                // handling and the LoginContext are skipped.
                if (autoLoginToken.getAccountType() == 0) {
                    result.second = null;
                    break;
                }
                ctx.handleInvalidToken(getContext(), autoLoginToken);
                // hand the caller what it needs to log in again
                LoginContext loginContextNew = new LoginContext();
                // The server's AccessToken and alert title and body are read from the error reply,
                // so the caller can show the guide and retry with that token.
                loginContextNew.setAccessToken(JsonUtil.getString(json, "AccessToken"));
                loginContextNew.setPlatformName(platformName);
                loginContextNew.setAccountType(autoLoginToken.getAccountType());
                LoginGuide loginGuide = new LoginGuide();
                loginGuide.setTitle(JsonUtil.getString(json, "AlertMessageTitle"));
                loginGuide.setMessage(JsonUtil.getString(json, "AlertMessageBody"));
                loginContextNew.setLoginGuide(loginGuide);
                result.second = loginContextNew;
            }
            default:
                break;
        }
        return true;
    }
}
