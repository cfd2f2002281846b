/*
 * Runs the same steps as BluetoothConnectFailedTask with a different toast text: it closes and
 * clears the shared progress dialog if present, then reports the failure.
 */
package org.jalbera.lib;

class BluetoothFailedToastTask implements Runnable {
    final BluetoothConnectThread owner;

    BluetoothFailedToastTask(BluetoothConnectThread owner) {
        this.owner = owner;
    }

    public void run() {
        if (JalbeRaJNIHelper.progressDialog != null) {
            JalbeRaJNIHelper.progressDialog.dismiss();
            JalbeRaJNIHelper.progressDialog = null;
        }

        JalbeRaJNIHelper.showToast("蓝牙连接失败，请让好友重新创建房间！");
    }
}
