/*
 * Delivers one received Bluetooth packet by queueing it in recvQueue and then posting the receive
 * notification, so native code finds the data already waiting. It also dismisses any open progress
 * dialog.
 */
package org.jalbera.lib;

class BluetoothRecvTask implements Runnable {

	private final byte[] data;

	BluetoothRecvTask(byte[] data) {
		super();
		this.data = data;
	}

	@Override
	public void run() {
		JalbeRaJNIHelper.recvQueue.add(data);
		JalbeRaJNIHelper.nativePostCCNotification("YJ_EVENT_BLUETOOTH_RECV_DATA");
		if (JalbeRaJNIHelper.progressDialog != null) {
			JalbeRaJNIHelper.progressDialog.dismiss();
			// Clearing the field keeps a later packet from dismissing the same dialog again.
			JalbeRaJNIHelper.progressDialog = null;
		}
	}
}
