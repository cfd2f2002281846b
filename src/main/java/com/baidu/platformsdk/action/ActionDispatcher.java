package com.baidu.platformsdk.action;

import android.content.Context;

/**
 * An action run by PreActionTask: the pre-action (session set-up) outcome first, then execute.
 */
public abstract class ActionDispatcher {
	private final Context context;
	private boolean failed;

	public ActionDispatcher(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	protected void onPreActionFail(Context context, int resultCode, String resultDesc) {
	}

	protected void onPreActionSuccess(Context context) {
	}

	protected abstract void execute(Context context);

	public void cancel() {
	}

	/** Runs r where the action's hooks belong; here on the calling thread. */
	protected void post(Runnable r) {
		r.run();
	}

	void dispatchPreActionFail(final int resultCode, final String resultDesc) {
		failed = true;
		post(new Runnable() {
			@Override
			public void run() {
				onPreActionFail(context, resultCode, resultDesc);
			}
		});
	}

	void dispatchPreActionSuccess() {
		post(new Runnable() {
			@Override
			public void run() {
				onPreActionSuccess(context);
			}
		});
	}

	void dispatchSkipPreAction() {
	}

	void dispatchPostAction() {
		if (failed) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				execute(context);
			}
		});
	}
}
