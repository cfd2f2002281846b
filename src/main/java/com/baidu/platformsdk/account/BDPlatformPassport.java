/*
 * Holds one saved login: account and local names, a refresh time, the guest flag, an auto-login
 * token and a Baidu BDUSS with a priority. newInstance(LoginUser, long) builds it from a fresh
 * login, newInstance(JSONObject) rebuilds it from stored JSON, and toJSONObject writes it back
 * under the short keys declared at the top. Both JSON directions accept only token types 0, 1, 2
 * and 4 and give null for any other type.
 */
package com.baidu.platformsdk.account;

import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.DisplayNameUtils;

import org.json.JSONObject;

public class BDPlatformPassport {

    /**
     * Short JSON keys shared by both JSON methods. Renaming one makes data stored under the old
     * key read back as its default.
     */
    private static final String ACCOUNT_NAME = "name";
    private static final String BDUSS = "bs";
    private static final String UID = "uid";
    private static final String UID_TYPE = "type";
    private static final String AUTOLOGIN_SIGN = "sign";
    private static final String MILLIS = "sign_millis";
    private static final String THIRD_PARTY = "t_p";
    private static final String GUEST = "g";
    private static final String LOCAL_ACCOUNT_NAME = "lname";

    private String accountName; // 账号名
    private long refreshMillis;
    private String localAccountName;    // 账号本地缓存的名称
    private AutoLoginToken autoLoginToken;
    private boolean isGuest;
    private String baiduBDUSS;// 百度BDUSS
    /**
     * Long.MIN_VALUE is the priority used whenever there is no BDUSS. A BDUSS from a fresh login
     * gets Long.MAX_VALUE and one read from JSON gets its refresh time, so in any numeric
     * comparison a fresh login's BDUSS outranks a stored one.
     */
    private long bdussPriority = Long.MIN_VALUE;

    public AutoLoginToken getAutoLoginToken() {
        return autoLoginToken;
    }

    public String getBaiduBDUSS() {
        return baiduBDUSS;
    }

    public void setBaiduBDUSS(String baiduBDUSS, long priority) {
        this.baiduBDUSS = baiduBDUSS;
        this.bdussPriority = priority;
    }

    public long getBdussPriority() {
        return bdussPriority;
    }

    public boolean accountNameExist() {
        return !TextUtils.isEmpty(this.accountName);
    }

    // =========== AutoLoginSign
    /**
     * to check the auto login sign exists or not
     */
    public boolean autoLoginSignExist() {
         // Needs both a token and a non-empty sign; a null token gives false rather than throwing.
         return this.autoLoginToken != null && !TextUtils.isEmpty(this.autoLoginToken.getSign());
    }

    /**
     * set the token for autoLogin
     */
    public void setAutoLoginToken(AutoLoginToken autoLoginToken) {

        this.autoLoginToken = autoLoginToken;
    }

    /**
     * 检查两者的autoLoginToken是否属于同一账号
     *
     * @return 两者属于同一账号则返回true，否则false
     */
    public boolean isEqualUser(BDPlatformPassport other) {
        return this.autoLoginToken.isSameUser(other.getAutoLoginToken());
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public long getRefreshMillis() {
        return refreshMillis;
    }

    public void setRefreshMillis(long refreshMillis) {
        this.refreshMillis = refreshMillis;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public String getAccurateAccountName() {

        // Prefers the locally cached name over the account name and falls back to "", never null.
        // Example: local name null and account "abc" give "abc".
        if (!TextUtils.isEmpty(this.localAccountName)) {
                return this.localAccountName;
        } else if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        }
        return "";
    }

    public String getObfuscatedAccountName() {

        String displayName = getAccurateAccountName();
        // Masks only when DisplayNameUtils says the name needs it; otherwise the accurate name is
        // returned as is, "" included.
        if (DisplayNameUtils.needsMask(displayName)) {
            displayName = DisplayNameUtils.mask(displayName);
        }

        return displayName;
    }

    @Override
    public String toString() {
        // Only the account, token and refresh time appear; the BDUSS, local name and guest flag
        // are left out.
        return "Passport {account:" + this.accountName + ", " + this.autoLoginToken.toString()
                + ", at:" + this.refreshMillis + "}";
    }

    /**
     * create a new instance from a login user
     */
    public static BDPlatformPassport newInstance(LoginUser loginUser, long bdussRefreshMillis) {

        BDPlatformPassport passport = new BDPlatformPassport();
        passport.setAccountName(loginUser.getAccountName());
        passport.setRefreshMillis(bdussRefreshMillis);
        passport.setAutoLoginToken(loginUser.getAutoLoginToken()); // autologin info
        passport.setGuest(loginUser.isGuest());
        passport.setLocalAccountName(loginUser.getLocalAccountName());

        AutoLoginToken autoLoginToken = loginUser.getAutoLoginToken();
        // Only type 0 tokens set the BDUSS. Other types keep the field initializers: a null BDUSS
        // with priority Long.MIN_VALUE.
        if (autoLoginToken.getType() == 0) {// 百度账号设置BDUSS
            String bduss = loginUser.getBduss();
            if (!TextUtils.isEmpty(bduss)) {
                passport.setBaiduBDUSS(bduss, Long.MAX_VALUE);
            } else {
                passport.setBaiduBDUSS(null, Long.MIN_VALUE); // cleanup
            }
        }

        return passport;
    }

    public String getLocalAccountName() {
        return localAccountName;
    }

    public void setLocalAccountName(String localAccountName) {
        this.localAccountName = localAccountName;
    }

    /**
     * create a new instance from the given json object
     *
     * @return null on error
     */
    public static BDPlatformPassport newInstance(JSONObject jsonObject) {

        BDPlatformPassport passport = new BDPlatformPassport();
        // Missing keys fall back to defaults: name "", refresh time 0, guest false and local name
        // null.
        passport.setAccountName(jsonObject.optString(ACCOUNT_NAME, ""));
        passport.setRefreshMillis(jsonObject.optLong(MILLIS));
        passport.setGuest(jsonObject.optBoolean(GUEST, false));
        passport.setLocalAccountName(jsonObject.optString(LOCAL_ACCOUNT_NAME, null));

        String bduss = jsonObject.optString(BDUSS, "");
        // An empty BDUSS gets Long.MIN_VALUE; a stored one takes the refresh time as its priority,
        // so refresh time 1500 gives priority 1500.
        passport.setBaiduBDUSS(bduss, TextUtils.isEmpty(bduss) ? Long.MIN_VALUE : passport.getRefreshMillis());

        // auto login info
        AutoLoginToken autoLoginToken = new AutoLoginToken();
        passport.setAutoLoginToken(autoLoginToken);
        // optString without a fallback gives "" for a missing sign or uid, so autoLoginSignExist
        // is false for such a record.
        autoLoginToken.setSign(jsonObject.optString(AUTOLOGIN_SIGN));
        autoLoginToken.setUid(jsonObject.optString(UID));

        // -1 marks a missing or unparsable type. Both it and any value other than 0, 1, 2 or 4
        // discard the record, though its fields were already filled.
        int uidType = jsonObject.optInt(UID_TYPE, -1);
        if (uidType != -1) {
            if (uidType == 0) {
                autoLoginToken.setType(0);
            } else if (uidType == 1) {
                autoLoginToken.setType(1);
            } else if (uidType == 2) {
                autoLoginToken.setType(2);
            } else if (uidType == 4) {
                autoLoginToken.setType(4);
            } else {
                passport = null; // invalid uid type
            }
        } else {
            passport = null;    // invalid uid type
        }

        return passport;
    }

    /**
     * 通过BDPlatformPassport对象得到JSONObject
     *
     * @return null on error
     */
    public static JSONObject toJSONObject(BDPlatformPassport passport) {
        // Names, sign and BDUSS that are null or empty are written as "". The result is null when
        // the token type is outside 0, 1, 2 and 4 or when any step throws.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(ACCOUNT_NAME, TextUtils.isEmpty(passport.accountName) ? "" : passport.accountName);
            jsonObject.put(MILLIS, passport.refreshMillis);
            jsonObject.put(UID, passport.autoLoginToken.getUid());
            jsonObject.put(AUTOLOGIN_SIGN, TextUtils.isEmpty(passport.autoLoginToken.getSign()) ? "" : passport.autoLoginToken.getSign());
            jsonObject.put(THIRD_PARTY, false);
            jsonObject.put(GUEST, passport.isGuest);
            jsonObject.put(LOCAL_ACCOUNT_NAME, TextUtils.isEmpty(passport.localAccountName) ? "" : passport.localAccountName);
            jsonObject.put(BDUSS, TextUtils.isEmpty(passport.baiduBDUSS) ? "" : passport.baiduBDUSS);
            int autoLoginTokenType = passport.getAutoLoginToken().getType();
            // The starting value 4 is always replaced or the method returns early, so the written
            // type always equals the token's own type.
            int type = 4;
            if (autoLoginTokenType == 0) {
                type = 0;
            } else if (autoLoginTokenType == 1) {
                type = 1;
            } else if (autoLoginTokenType == 2) {
                type = 2;
            } else if (autoLoginTokenType == 4) {
                type = 4;
            } else {
                return null;
            }
            jsonObject.put(UID_TYPE, type);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
