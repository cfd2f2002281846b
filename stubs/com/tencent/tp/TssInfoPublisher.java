// Stand-in for the anti-cheat SDK (com.tencent.tp): holds the app's receiver and hands it each
// report the SDK publishes (type 1: a report value, type 2: a heartbeat).
package com.tencent.tp;

public class TssInfoPublisher {
	public interface TssInfoReceiver {
		void onReceive(int type, String info);
	}

	private static final TssInfoPublisher INSTANCE = new TssInfoPublisher();
	private TssInfoReceiver receiver;

	public static TssInfoPublisher getInstance() {
		return INSTANCE;
	}

	public void registTssInfoReceiver(TssInfoReceiver receiver) {
		this.receiver = receiver;
	}

	public void publish(int type, String info) {
		if (receiver != null) receiver.onReceive(type, info);
	}
}
