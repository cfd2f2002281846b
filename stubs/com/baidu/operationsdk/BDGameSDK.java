package com.baidu.operationsdk;

import android.content.Context;

import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the cloud-game SDK. The cloud host pushes its login (uid, ip, appid, accesstoken)
 * through {@link #push}; the SDK hands it to the registered listener, and {@link #requestAuth} asks
 * for the last login again.
 */
public class BDGameSDK {

	private static BDGameSDK instance;
	private BDGameActionListener listener;
	private Map<String, String> login;

	public static synchronized BDGameSDK getInstance(Context context) {
		if (instance == null) {
			instance = new BDGameSDK();
		}
		return instance;
	}

	public synchronized void listenerClient(BDGameActionListener listener) {
		this.listener = listener;
	}

	/** The cloud host's side: delivers an event, keeping a login for later auth requests. */
	public void push(OperationAction action, Map<String, String> values) {
		BDGameActionListener l;
		synchronized (this) {
			if (action == OperationAction.CLOUD_LOGIN) {
				login = new HashMap<String, String>(values);
			} else if (action == OperationAction.CLOUD_LOGOUT) {
				login = null;
			}
			l = listener;
		}
		if (l != null) {
			l.processAction(action, values);
		}
	}

	/** Asks the cloud host for its login again; false when no listener or no login is there. */
	public boolean requestAuth() {
		Map<String, String> last;
		synchronized (this) {
			if (listener == null || login == null) {
				return false;
			}
			last = login;
		}
		push(OperationAction.CLOUD_LOGIN, last);
		return true;
	}

	/**
	 * The cloud host shows its own cashier for the order (cash order serial, amount in cents, the
	 * pay parameter); false when no cloud host listens.
	 */
	public boolean launchPaymentPage(String cashOrderSerial, long cents, String parameter) {
		BDGameActionListener l;
		synchronized (this) {
			l = listener;
		}
		if (l == null) {
			return false;
		}
		Map<String, String> values = new HashMap<String, String>();
		values.put("cashOrderSerial", cashOrderSerial);
		values.put("amount", String.valueOf(cents));
		values.put("parameter", parameter);
		l.processAction(OperationAction.CLOUD_PAY, values);
		return true;
	}
}
