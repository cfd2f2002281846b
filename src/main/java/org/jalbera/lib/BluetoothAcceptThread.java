/*
 * Waits on the shared server socket until a peer connects, then stores the socket, closes any
 * waiting dialog and starts receiving. An IOException from accept ends the thread with no report.
 */
package org.jalbera.lib;

import java.io.IOException;

class BluetoothAcceptThread extends Thread {
    public void run() {
        try {
            JalbeRaJNIHelper.bluetoothSocket = JalbeRaJNIHelper.bluetoothServerSocket.accept();
            if(JalbeRaJNIHelper.progressDialog != null) {
                JalbeRaJNIHelper.progressDialog.dismiss();
                JalbeRaJNIHelper.progressDialog = null;
            }

            JalbeRaJNIHelper.startRecvData(true);
        } catch (IOException ex) {
        }
    }
}
