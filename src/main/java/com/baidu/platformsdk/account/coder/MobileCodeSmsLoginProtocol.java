/*
 * Logs in with a mobile number and an SMS code under action 64 with AES encryption. create stores
 * the number and code, and buildBody sends them as mobileNo and code with no access token.
 * parseAccount turns the reply's id and sign into a type 1 token and uses the mobile number as the
 * login name.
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

public class MobileCodeSmsLoginProtocol extends BaseLoginCoder {
    private static final short actionCode = 64;
    private String mobileNo;
    private String verifyCode;

    private MobileCodeSmsLoginProtocol(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    public static MobileCodeSmsLoginProtocol create(Context context, String mobileNo, String verifyCode) {
        MobileCodeSmsLoginProtocol instance = new MobileCodeSmsLoginProtocol(
                context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create());

        instance.setEncryptType(ENCRYPT_AES);
        instance.setActId(actionCode);
        instance.mobileNo = mobileNo;
        instance.verifyCode = verifyCode;

        return instance;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
        JSONObject result = new JSONObject();

        // org.json's put drops the key when the value is null, so a null number or code is simply
        // left out of the body.
        result.put("mobileNo", mobileNo);
        result.put("code", verifyCode);
        return result;
    }

    @Override
    protected MutablePair<Boolean, String> parseAccount(LoginUser mtUser, JSONObject bodyOfServer) {
        // The base parse runs first; the pair then reports success in first and an error message
        // in second.
        super.parseAccount(mtUser, bodyOfServer);

        MutablePair<Boolean, String> r = new MutablePair<Boolean, String>(true, null);

        String accountId = JsonUtil.getString(bodyOfServer, "AccountID");
        // A missing id or sign fails the parse with the base absent-field message, before any
        // token is built.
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
        // Same type 1 as the non-SMS mobile login, so both flows yield tokens of one kind.
        autoLoginToken.setAccountType(1);
        autoLoginToken.setAccountId(accountId);
        autoLoginToken.setAutoLoginSign(autoLoginSign);

        mtUser.setLoginName(mobileNo);
        mtUser.setAutoLoginToken(autoLoginToken);

        return r;
    }
}
