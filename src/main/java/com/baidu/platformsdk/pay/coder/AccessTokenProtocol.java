/*
 * Builds the pay-server request with act id 375, AES-encrypted, whose body carries only the access
 * token, and returns the raw JSON response as its result when the status code is 0. Instances come
 * only from create, because the constructor is private.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenProtocol extends ProtocolCoder<JSONObject> {
    private String accessToken;

    private AccessTokenProtocol(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static AccessTokenProtocol create(Context context, String accessToken) {
        AccessTokenProtocol protocol = new AccessTokenProtocol(context, ProtocolConstants.payUrl, ProtocolContext.create());
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.setActId((short) 375);
        protocol.accessToken = accessToken;
        return protocol;
    }

    @Override
    protected boolean tryRecover(ProtocolContext protocolContext, int statusCode, MutablePair<String, JSONObject> pair,
            JSONObject response) {
        // Only status 0 sets a result; the method returns true for every status and leaves
        // pair.second unset otherwise.
        if (statusCode == 0) {
            pair.second = response;
        }

        return true;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("AccessToken", accessToken);

        return json;
    }

    @Override
    protected String getUrl() {
        // Falls back to the base URL when ProtocolConstants.payUrl is empty at call time, although
        // create passed payUrl to the constructor.
        return !TextUtils.isEmpty(ProtocolConstants.payUrl) ? ProtocolConstants.payUrl : super.getUrl();
    }
}
