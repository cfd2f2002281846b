/*
 * Carries authentication status from the server, plus the name and ID number returned after a
 * real-name submit, and round-trips part of it through JSON for local storage. parse and toJson
 * use the same five keys, so baiduOauthId, realName, idCard and bindPhoneFlag are never persisted,
 * and a parsed object has them null.
 */
package com.baidu.platformsdk.account.authenticate.protocol;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateResult {

    /**
     * "0" lets the payment path go on; any other value stops it with code 2 in AuthenticateFlow.
     */
    private String isEnterCashier;

    private String realNameAuthUrl;

    private int realNameAuthVersion;

    /**
     * "0" means not yet authenticated, which is when AuthenticateFlow shows the H5 page.
     */
    private String isRealNameAuth;

    private String baiduOauthId;

    private String authInfo;

    private String realName;

    private String idCard;

    /**
     * "1" triggers the bind-phone check. It can be null when the server leaves it out.
     */
    private String bindPhoneFlag;

    public String getBindPhoneFlag() {
        return bindPhoneFlag;
    }

    public void setBindPhoneFlag(String bindPhoneFlag) {
        this.bindPhoneFlag = bindPhoneFlag;
    }

    /**
     * Null or empty input returns null, and malformed JSON also returns null after printing the
     * stack trace. Missing keys come back as "" through optString and 0 through optInt rather than
     * failing.
     */
    public static AuthenticateResult parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                AuthenticateResult object = new AuthenticateResult();
                object.realNameAuthVersion = jsonObject.optInt("realNameAuthVer");
                object.isRealNameAuth = jsonObject.optString("IsRealNameAuth");
                object.isEnterCashier = jsonObject.optString("IsEnterCashier");
                object.realNameAuthUrl = jsonObject.optString("RealNameAuthUrl");
                object.authInfo = jsonObject.optString("AuthInfo");

                return object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public String toJson() {
        // A result without an authentication status is never serialised, so saveAuthResult then
        // stores null.
        if (TextUtils.isEmpty(isRealNameAuth)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();

            // org.json drops a key whose value is null, so unset fields are simply absent and
            // parse reads them back as "".
            jsonObject.put("realNameAuthVer", realNameAuthVersion);
            jsonObject.put("IsRealNameAuth", isRealNameAuth);
            jsonObject.put("IsEnterCashier", isEnterCashier);
            jsonObject.put("RealNameAuthUrl", realNameAuthUrl);
            jsonObject.put("AuthInfo", authInfo);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getIsEnterCashier() {
        return isEnterCashier;
    }

    public void setIsEnterCashier(String isEnterCashier) {
        this.isEnterCashier = isEnterCashier;
    }

    public String getRealNameAuthUrl() {
        return realNameAuthUrl;
    }

    public void setRealNameAuthUrl(String url) {
        this.realNameAuthUrl = url;
    }

    public int getRealNameAuthVersion() {
        return realNameAuthVersion;
    }

    public void setRealNameAuthVersion(int version) {
        this.realNameAuthVersion = version;
    }

    public String getIsRealNameAuth() {
        return isRealNameAuth;
    }

    public void setIsRealNameAuth(String value) {
        this.isRealNameAuth = value;
    }

    public String getBaiduOauthId() {
        return baiduOauthId;
    }

    public void setBaiduOauthId(String id) {
        this.baiduOauthId = id;
    }

    public String getAuthInfo() {
        return this.authInfo;
    }

    public void setAuthInfo(String info) {
        this.authInfo = info;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
