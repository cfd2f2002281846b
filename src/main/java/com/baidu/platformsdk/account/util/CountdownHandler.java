package com.baidu.platformsdk.account.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Ticks once a second on the main thread for the host it was made with: onStart, then onProcess with
 * the number of ticks so far, until stop() calls onStop.
 */
public abstract class CountdownHandler<T> extends Handler {

	private boolean running;
	private int count;
	private int startCount;
	/** The host, for subclasses that must not keep it alive. */
	protected final WeakReference<T> wInstance;

	public CountdownHandler(T host) {
		super(Looper.getMainLooper());
		wInstance = new WeakReference<T>(host);
	}

	/** The tick count start() begins at (0 unless set), to go on with a countdown left earlier. */
	public void setStartCount(int startCount) {
		this.startCount = startCount;
	}

	protected abstract void onStart(T host);

	protected abstract void onProcess(T host, int count);

	protected abstract void onStop(T host);

	public void start() {
		removeMessages(0);
		running = true;
		count = startCount;
		onStart(wInstance.get());
		sendEmptyMessageDelayed(0, 1000);
	}

	public void stop() {
		removeMessages(0);
		if (running) {
			running = false;
			T host = wInstance.get();
			if (host != null) {
				onStop(host);
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void handleMessage(Message msg) {
		T host = wInstance.get();
		if (!running || host == null) {
			running = false;
			return;
		}
		onProcess(host, ++count);
		if (running) {
			sendEmptyMessageDelayed(0, 1000);
		}
	}
}
