/*
 * When run, sends a Bluetooth connection result to native code as a connected-or-not notification.
 */
package org.jalbera.lib;

class BluetoothConnectedTask implements Runnable {
    private final boolean connected;

    BluetoothConnectedTask(boolean connected) {
        this.connected = connected;
    }

    public void run() {
        JalbeRaJNIHelper.nativePostBluetoothConnectedNotification(this.connected);
    }
}
