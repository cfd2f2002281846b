package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Alipay app SDK's pay task. pay() blocks like the real one until the user is
 * done; here that is a test's own call to answer(): no order is paid unless a test answers
 * 9000. The answer is the SDK's result text: resultStatus={..};memo={..};result={..}.
 */
public class PayTask {

	private static final List<String> orders = new ArrayList<String>();
	private static String answer;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		synchronized (orders) {
			orders.add(orderInfo);
			orders.notifyAll();
			while (answer == null) {
				try {
					orders.wait();
				} catch (InterruptedException e) {
					return "resultStatus={6001};memo={};result={}";
				}
			}
			String status = answer;
			answer = null;
			orders.remove(orderInfo);
			return "resultStatus={" + status + "};memo={" + status + "};result={" + orderInfo + "}";
		}
	}

	/** Waits up to timeoutMs for an order the app is paying; null when there is none. */
	public static String awaitOrder(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (orders) {
			while (orders.isEmpty() && System.currentTimeMillis() < end) {
				orders.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			return orders.isEmpty() ? null : orders.get(0);
		}
	}

	/** The user finishes the order being paid with this result status (9000 paid, 6001 cancelled...). */
	public static void answer(String resultStatus) {
		synchronized (orders) {
			answer = resultStatus;
			orders.notifyAll();
		}
	}
}
