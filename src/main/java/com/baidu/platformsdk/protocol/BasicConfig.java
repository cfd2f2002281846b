/*
 * Wraps the server's configuration items object; getValue reads one item as text, null when its
 * key is absent.
 */
package com.baidu.platformsdk.protocol;

import org.json.JSONObject;

/**
 * The server's basic configuration: named items.
 */
public class BasicConfig {
	private final JSONObject json;

	public BasicConfig(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}

	public String getValue(String key) {
		return json.optString(key, null);
	}
}
