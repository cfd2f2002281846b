package com.baidu.platformsdk.action;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.protocol.ProtocolClient;

import java.util.concurrent.Callable;

public class CallableTask<T> {
	private Callable<T> task;
	private ICallback<T> callback;

	public CallableTask(Callable<T> task, ICallback<T> callback) {
		this.task = task;
		this.callback = callback;
	}

	public void execute() {
		ProtocolClient.getDefaultExecutor().submit(new Runnable() {

			@Override
			public void run() {
				runTask();
			}
		});
	}

	private void runTask() {
		try {
			T t;
			try {
				t = task.call();
			} catch (Exception e) {
				// A failed task is reported as code -1 with its message, then printed below.
				if (callback != null) {
					callback.onCallback(-1, e.getMessage(), null);
				}
				throw e;
			}
			if (callback == null) {
				return;
			}
			// A null result is reported as code Integer.MIN_VALUE with no message; an exception from
			// the callback is only printed.
			if (t == null) {
				callback.onCallback(Integer.MIN_VALUE, null, null);
			} else {
				callback.onCallback(0, "ok", t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
