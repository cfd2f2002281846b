/*
 * Closes the shared Bluetooth progress dialog if one is open and sets the reference to null so
 * later tasks see none. It then shows a toast reporting the failed connection.
 */
package org.jalbera.lib;

class BluetoothConnectFailedTask implements Runnable {
    final BluetoothConnectThread owner;

    BluetoothConnectFailedTask(BluetoothConnectThread owner) {
        this.owner = owner;
    }

    public void run() {
        if(JalbeRaJNIHelper.progressDialog != null) {
            JalbeRaJNIHelper.progressDialog.dismiss();
            JalbeRaJNIHelper.progressDialog = null;
        }

        JalbeRaJNIHelper.showToast("蓝牙连接失败，请让好友重新创建房间并重新进入");
    }
}
