/*
 * Builds account-login requests from either a user name and password or an access token, and turns
 * the server reply into a LoginUser or a LoginContext. The two static factories are the only way
 * to get an instance. Each one makes an anonymous subclass whose buildRequestBody fills the
 * request body, sets AES encryption and an act id (49 for password, 51 for token), and records the
 * account name. On a reply, parseAccount needs both AccountID and AutoLoginSign. handleErrorCode
 * covers four specific error codes by saving the account and returning a LoginContext with a login
 * guide.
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

public abstract class AbstractLoginCoder extends BaseLoginCoder {
    
    /**
     * Name used for the login, filled by both factories. On success it is copied into the
     * LoginUser; on the handled error codes it goes into the LoginContext or the saved account. An
     * empty value skips those copies.
     */
    private String accountName;

    public static AbstractLoginCoder newInstance(Context context,
    		final String userName, final String password) {
    	// The constructor is private, so anonymous subclasses declared here are the only
    	// subclasses; the body captures userName and password as final parameters.
    	AbstractLoginCoder coder = new AbstractLoginCoder(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create()) {
    		
    		@Override
			protected JSONObject buildRequestBody(
					ProtocolContext protocolContext) throws JSONException {
    			JSONObject body = new JSONObject();
    			body.put("UserName", userName);
    			body.put("Password", password);
				return body;
			}
    	};
    	coder.setEncryptType(ENCRYPT_AES);
    	coder.setActId((short) 49);
    	// Set after construction because the anonymous subclass has no constructor of its own to
    	// take it.
    	coder.accountName = userName;
		return coder;
    }
    
    public static AbstractLoginCoder newTokenInstance(Context context,
    		String accountName,
    		final String accessToken) {
    	AbstractLoginCoder coder = new AbstractLoginCoder(context, ProtocolConstants.ACCOUNT_URL, ProtocolContext.create()) {
    		
    		@Override
			protected JSONObject buildRequestBody(
					ProtocolContext protocolContext) throws JSONException {
    			JSONObject body = new JSONObject();
    			body.put("Bridetra_AccessToken", accessToken);
				return body;
			}
    	};
    	coder.setEncryptType(ENCRYPT_AES);
    	coder.setActId((short) 51);
    	coder.accountName = accountName;
		return coder;
    }

    /**
     * Every instance turns updateNewLoginUser off; what that flag controls lives in the base
     * class.
     */
    private AbstractLoginCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
        setUpdateNewLoginUser(false);
    }
    
    /**
     * Each factory's anonymous subclass supplies this, and buildBody just forwards to it.
     */
    protected abstract JSONObject buildRequestBody(ProtocolContext protocolContext)
	throws JSONException;

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
    	return buildRequestBody(protocolContext);
    }


    @Override
    protected MutablePair<Boolean, String> parseAccount(LoginUser loginUser,
                                                  JSONObject body) {
        // Base parsing runs first. Returns (true, null) on success, or (false, message naming the
        // missing field) when AccountID or AutoLoginSign is empty, leaving the LoginUser's token
        // unset in that case.
        super.parseAccount(loginUser, body);
        MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);
        String accountID = JsonUtil.getString(body, "AccountID");
        if (TextUtils.isEmpty(accountID)) {
            result.first = false;
            result.second = absentMessage("AccountID");
            return result;
        }
        String autoLoginSign = JsonUtil.getString(body, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            result.first = false;
            result.second = absentMessage("AutoLoginSign");
            return result;
        }
        AutoLoginToken token = new AutoLoginToken();
        // Account type 1 is set unconditionally for both password and token logins.
        token.setAccountType(1);
        token.setAccountId(accountID);
        token.setAutoLoginSign(autoLoginSign);
		if (!TextUtils.isEmpty(accountName)) {
			loginUser.setLoginName(accountName);
		}
		loginUser.setAutoLoginToken(token);
        return result;
    }

    @Override
    protected boolean handleErrorCode(ProtocolContext protocolContext, int errorCode,
                                      MutablePair<String, Object> result, JSONObject responseJson) {
        // Only these two codes, and only with a non-empty account name, save the account as type
        // 1.
        if ((errorCode == 41100
				|| errorCode == 34100)
                && !TextUtils.isEmpty(accountName)) {
        	AccountActions.saveAccount(getContext(),
        			1,
        			accountName);
        }
        // For all four codes a LoginContext is built from the reply's AccessToken and alert title
        // and body, then placed in result.second; any other code leaves result untouched.
        if (errorCode == 41100
				|| errorCode == 34100
				|| errorCode == 41101
				|| errorCode == 34101) {
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(JsonUtil.getString(responseJson, "AccessToken"));
			if (!TextUtils.isEmpty(accountName)) {
				loginContext.setAccountName(accountName);
			}
			loginContext.setAccountType(1);

			LoginGuide guide = new LoginGuide();
			guide.setTitle(JsonUtil.getString(responseJson, "AlertMessageTitle"));
			guide.setBody(JsonUtil.getString(responseJson, "AlertMessageBody"));
			loginContext.setLoginGuide(guide);
			result.second = loginContext;
			
		}
		// Returns true for every error code, handled or not.
		return true;
	}

}
