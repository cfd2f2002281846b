/*
 * Hands one received Bluetooth packet to native code. The bytes go into recvQueue before the event
 * is posted, so a handler for that event can find them; any waiting dialog is then closed.
 */
package org.jalbera.lib;

class BluetoothRecvDataTask implements Runnable {
    final BluetoothReaderThread holder;
    private final byte[] data;

    BluetoothRecvDataTask(BluetoothReaderThread holder, byte[] data) {
        this.holder = holder;
        this.data = data;
    }

    public void run() {
        JalbeRaJNIHelper.recvQueue.add(this.data);
        JalbeRaJNIHelper.nativePostCCNotification("YJ_EVENT_BLUETOOTH_RECV_DATA");
        if (JalbeRaJNIHelper.progressDialog != null) {
            JalbeRaJNIHelper.progressDialog.dismiss();
            JalbeRaJNIHelper.progressDialog = null;
        }
    }
}
