/*
 * Fetches the login and callback URLs for a third-party platform type under action 7, without
 * encryption. buildBody sends the type and an OAuth version, and tryRecover, on error code 0,
 * wraps the reply's URLs in a ThirdPartyConfig. The result's first slot holds "ok" or an
 * absent-field message, and the config goes in the second slot.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyConfigProtocol extends ProtocolCoder<ThirdPartyConfig> {
    private static final short actionCode = 7;
    private String thirdPlatformType;
    private String oauthVersion;

    private ThirdPartyConfigProtocol(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    public static ThirdPartyConfigProtocol create(Context context, String type, String oauthVersion) {
        ThirdPartyConfigProtocol instance = new ThirdPartyConfigProtocol(
                context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create());
        instance.setEncryptType(ENCRYPT_RAW);
        instance.setActId(actionCode);
        instance.thirdPlatformType = type;
        instance.oauthVersion = oauthVersion;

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
        result.put("ThirdPlatformType", thirdPlatformType);
        // A null or empty version defaults to "2"; create(context, type, null) sends OAuthVersion
        // "2".
        if (!TextUtils.isEmpty(oauthVersion)) {
            result.put("OAuthVersion", oauthVersion);
        } else {
            result.put("OAuthVersion", "2");
        }
        return result;
    }

    @Override
    protected boolean tryRecover(ProtocolContext ctx, int errorCode,
                                 MutablePair<String, ThirdPartyConfig> result,
                                 JSONObject json) {
        // The base recovery runs first, but its return value is ignored and this method decides
        // the outcome.
        super.tryRecover(ctx, errorCode, result, json);

        if (errorCode == 0) {
            String loginUrl = JsonUtil.getString(json, "LoginUrl");
            // LoginUrl is checked before CallbackUrl, so when both are missing the message names
            // LoginUrl.
            if (TextUtils.isEmpty(loginUrl)) {
                result.first = super.absentMessage("LoginUrl");
            } else {
                String callbackUrl = JsonUtil.getString(json, "CallbackUrl");
                if (TextUtils.isEmpty(callbackUrl)) {
                    result.first = super.absentMessage("CallbackUrl");
                } else {
                    ThirdPartyConfig config = new ThirdPartyConfig();
                    config.setPlatformType(thirdPlatformType);
                    config.setCallbackUrl(callbackUrl);
                    config.setLoginUrl(loginUrl);
                    result.first = "ok";
                    result.second = config;
                    return true;
                }
            }

            // Reached only on code 0 with a missing URL, leaving result.second as it was.
            return false;
        }

        // Non-zero codes return true with result as the base recovery left it.
        return true;
    }
}
