package com.baidu.sapi2.result;

/** Stands in for the passport SDK's login result; action is set when a proxy page must finish the login. */
public class LoginResult extends SapiResult {
	public Action action;

	public static class Action {
		public String actionTitle;
		public String actionUrl;
	}
}
