/*
 * Builds and shows the shared Bluetooth waiting dialog and stores it in
 * JalbeRaJNIHelper.progressDialog, so the accept, receive and failure tasks can later dismiss and
 * clear it.
 */
package org.jalbera.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ShowBluetoothWaitDialogTask implements Runnable {
    public void run() {
        JalbeRaJNIHelper.progressDialog = new ProgressDialog(JalbeRaJNIHelper.appContext);
        JalbeRaJNIHelper.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new BluetoothDisconnectListener(this));
        JalbeRaJNIHelper.progressDialog.setTitle("蓝牙");
        JalbeRaJNIHelper.progressDialog.setMessage("等待进入pk中...");
        // Back presses and outside touches cannot dismiss the dialog, so the negative button is
        // the user's only control.
        JalbeRaJNIHelper.progressDialog.setCancelable(false);
        JalbeRaJNIHelper.progressDialog.setCanceledOnTouchOutside(false);
        JalbeRaJNIHelper.progressDialog.show();
    }
}
