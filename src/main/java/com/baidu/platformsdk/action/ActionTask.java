package com.baidu.platformsdk.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An action whose hooks run on the main thread (screens use it).
 */
public abstract class ActionTask extends ActionDispatcher {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public ActionTask(Context context) {
		super(context);
	}

	@Override
	protected void post(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			MAIN.post(r);
		}
	}
}
