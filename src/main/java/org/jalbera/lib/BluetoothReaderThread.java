/*
 * Background reader that keeps assembling packets from the shared Bluetooth socket and hands each
 * finished packet to the GL view's event queue. Each pass resets the shared length counters and
 * reads 256-byte chunks until JalbeRaJNIHelper.analyzeBluetoothPacket reports a whole packet in
 * dataList or the stream ends. It then copies the bytes into an array. The loop ends when the
 * socket field is null, the GL view is gone, or a read throws.
 */
package org.jalbera.lib;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class BluetoothReaderThread extends Thread {

	@Override
	public void run() {
		// The socket field is read again on each pass, so clearing it elsewhere stops the loop
		// after the current packet.
		while (JalbeRaJNIHelper.bluetoothSocket != null) {
			try {
				InputStream mmInStream = JalbeRaJNIHelper.bluetoothSocket.getInputStream();

				List<Byte> dataList = new ArrayList<Byte>();
				byte[] buffer = new byte[256];

				// These counters are shared with analyzeBluetoothPacket and are reset here so each
				// packet starts from zero.
				JalbeRaJNIHelper.incomingLen = 0;
				JalbeRaJNIHelper.expectedMsgLen = 0;
				JalbeRaJNIHelper.receivedLen = 0;
				// Read until a complete packet has been assembled or the stream ends
				while (((JalbeRaJNIHelper.incomingLen = mmInStream.read(buffer)) != -1)
						&& (!JalbeRaJNIHelper.analyzeBluetoothPacket(dataList, buffer)))
					;

				byte[] dataArray = null;

				Log.e("BLUETOOTH", "RECV DATA SIZE:" + dataList.size());
				// Set after every read loop, and checked on IOException to decide whether a
				// disconnect is needed.
				JalbeRaJNIHelper.bluetoothReady = true;
				if (!dataList.isEmpty()) {
					// Add the received data to the mesasge queue for
					// processing
					dataArray = new byte[dataList.size()];
					// Unboxes the List<Byte> into a primitive array, one element per byte.
					for (int i = 0; i < dataList.size(); i++) {
						dataArray[i] = dataList.get(i);
					}
					Log.e("BLUETOOTH", "ADD DATA SIZE:" + dataArray.length);

					GLView glView = JalbeRaJNIHelper.glViewRef.get();
					if (glView != null) {
						glView.queueEvent(new BluetoothRecvDataTask(this,
								dataArray));
					} else {
						// Without a GL view there is nowhere to deliver the data, so the thread
						// stops.
						break;
					}
				}
			} catch (IOException e) {
				if (JalbeRaJNIHelper.bluetoothReady) {
					// The link is torn down only if a read loop had completed; a failure before
					// that just ends the thread.
					JalbeRaJNIHelper.bluetoothDisconnect();
				}
				break;
			}
		}
	}

}
