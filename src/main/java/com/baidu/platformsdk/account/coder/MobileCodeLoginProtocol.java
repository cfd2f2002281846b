/*
 * Logs in with a mobile number and a verification code under action 70 with AES encryption,
 * optionally sending an access token. buildBody sends number and code, plus the token when one was
 * given. parseAccount builds a type 1 auto-login token from the reply's id and sign and names the
 * user by the mobile number. The request goes to the account URL whenever that constant is
 * non-empty.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileCodeLoginProtocol extends BaseLoginCoder {

    private static final short actionCode = 70;
    private String mobileNo;
    private String verifyCode;
    private String accessToken;


    private MobileCodeLoginProtocol(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    /**
     * Overload that also keeps an access token, which buildBody then adds to the request body.
     */
    public static MobileCodeLoginProtocol create(Context context, String mobileNo, String verifyCode,
                                          String accessToken) {
        MobileCodeLoginProtocol instance = new MobileCodeLoginProtocol(
                context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create());

        instance.setEncryptType(ENCRYPT_AES);
        instance.setActId(actionCode);
        instance.mobileNo = mobileNo;
        instance.verifyCode = verifyCode;
        instance.accessToken = accessToken;

        return instance;
    }

    /**
     * Leaves accessToken null, so the request carries only mobileNo and code.
     */
    public static MobileCodeLoginProtocol create(Context context, String mobileNo, String verifyCode) {
        MobileCodeLoginProtocol instance = new MobileCodeLoginProtocol(
                context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create());

        instance.setEncryptType(ENCRYPT_AES);
        instance.setActId(actionCode);
        instance.mobileNo = mobileNo;
        instance.verifyCode = verifyCode;

        return instance;
    }

    @Override
    protected String getUrl() {

        // Falls back to the base class URL only when ACCOUNT_URL is null or empty.
        if(!TextUtils.isEmpty(ProtocolConstants.ACCOUNT_URL))
            return ProtocolConstants.ACCOUNT_URL;

        return super.getUrl();
    }

    @Override
    protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("mobileNo", mobileNo);
        result.put("code", verifyCode);
        // Only null is checked here, so an empty token string is still sent as AccessToken.
        if(accessToken != null) {
            result.put("AccessToken", accessToken);
        }
        return result;
    }


    @Override
    protected MutablePair<Boolean, String> parseAccount(LoginUser mtUser, JSONObject bodyOfServer) {
        // The base parse runs first; success or an error message is then reported through the
        // returned pair.
        super.parseAccount(mtUser, bodyOfServer);

        MutablePair<Boolean, String> r = new MutablePair<Boolean, String>(true, null);

        String accountId = JsonUtil.getString(bodyOfServer, "AccountID");
        // A missing id or sign fails the parse with the base absent-field message, before the user
        // is changed.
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
        // Type 1 marks mobile logins; the SMS variant assigns the same type.
        autoLoginToken.setAccountType(1);
        autoLoginToken.setAccountId(accountId);
        autoLoginToken.setAutoLoginSign(autoLoginSign);

        // The login name is the number exactly as passed to create.
        mtUser.setLoginName(mobileNo);
        mtUser.setAutoLoginToken(autoLoginToken);

        return r;
    }
}
