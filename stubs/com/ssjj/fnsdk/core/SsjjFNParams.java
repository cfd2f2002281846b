// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): parameters of a special API call.
package com.ssjj.fnsdk.core;

import java.util.HashMap;

public class SsjjFNParams extends HashMap<String, Object> {
	public void addObj(String key, Object value) {
		put(key, value);
	}
}
