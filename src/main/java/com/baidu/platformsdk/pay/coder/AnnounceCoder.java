/*
 * Sends one AES-encrypted request to the pay endpoint with the user's access token, and turns the
 * reply into an AnnounceResult holding an action type, optional action info and a list of activity
 * notices. The static factory sets the encryption, act id and token, and the base coder then uses
 * buildBody for the request and tryRecover for the reply. tryRecover either puts an error message
 * in result.first and returns false, or fills result.second.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告（行为管理）接口
 *
 */
public class AnnounceCoder extends ProtocolCoder<AnnounceResult> {

	private static final short PROTOCOL_TYPE = 0x134;
	
	//token
	private String accessToken;
	
	private AnnounceCoder(Context context, String url,
			ProtocolContext mProtocolContext) {
		super(context, url, mProtocolContext);
	}

	public static AnnounceCoder create(Context context, String accessToken) {
		AnnounceCoder coder = new AnnounceCoder(context, ProtocolConstants.payUrl, ProtocolContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setActId(PROTOCOL_TYPE);
		coder.accessToken = accessToken;
		return coder;
	}
	@Override
	protected boolean tryRecover(ProtocolContext mProtocolContext,
			int resultCode, MutablePair<String, AnnounceResult> result, JSONObject json) {
		// Only a zero result code is parsed; any other code leaves result untouched and returns
		// true, so the base coder handles it.
		if(resultCode==0){
			AnnounceResult announceResult = new AnnounceResult();
		
			String action = JsonUtil.getString(json,"ActionType");
			if(TextUtils.isEmpty(action)){
				result.first = absentMessage("ActionType");
				return false;
			}else{
				try{
					// Values 0 to 4 are kept as they are, and any other integer (say 7) is stored
					// as 0; text that is not a number fails with a format message.
					int iAction = Integer.parseInt(action);
					switch (iAction) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						announceResult.setActionType(iAction);
						break;
					default:
						announceResult.setActionType(0);
						break;
					}
				}catch(Exception e){
					result.first = formatMessage("ActionType");
					return false;
				}
				String actionInfo = JsonUtil.getString(json, "ActionInfo");
				if(!TextUtils.isEmpty(actionInfo)){
					announceResult.setActionInfo(PayMode.parse(actionInfo));
				}
				
				// optJSONArray gives null when the key is missing or is not an array, so a reply
				// without ActivityList still succeeds with an empty list.
				JSONArray activityList = json.optJSONArray("ActivityList");
				List<AnnounceMessage> announces = new ArrayList<AnnounceMessage>(2);
				
				if(activityList != null){
					for (int i = 0; i < activityList.length(); i++) {
						JSONObject item = activityList.optJSONObject(i);
						// Entries that are not objects are skipped, but one entry without a name
						// fails the whole reply; an empty URL is accepted.
						if(item != null){
							String name = JsonUtil.getString(item, "ActivityName");
							if(TextUtils.isEmpty(name)){
								result.first = formatMessage("ActivityName");
								return false;
							}
							String url = JsonUtil.getString(item, "ActivityUrl");
							
							AnnounceMessage message = new AnnounceMessage();
							message.setName(name);
							message.setUrl(url);
							
							announces.add(message);
						}
					}
				}
				
				announceResult.setActivities(announces);
				
				result.second = announceResult;
			}
		}
		return true;
	}

	@Override
	protected JSONObject buildBody(ProtocolContext mProtocolContext)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("AccessToken", accessToken);
		return json;
	}

	@Override
	protected String getUrl() {
		if(!TextUtils.isEmpty(ProtocolConstants.payUrl)){
			return ProtocolConstants.payUrl;
		}
		return super.getUrl();
	}
}
