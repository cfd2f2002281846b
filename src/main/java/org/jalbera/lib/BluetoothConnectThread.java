/*
 * Opens an RFCOMM connection to the shared JalbeRaJNIHelper.bluetoothDevice on a worker thread and
 * stores the socket in JalbeRaJNIHelper.bluetoothSocket. It first tries an insecure socket for a
 * fixed service UUID. If that throws an IOException, it falls back to a reflected socket on
 * channel 1. On success it shows the progress dialog's negative button and starts receiving data;
 * on failure it posts a task to the UI thread.
 */
package org.jalbera.lib;

import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.view.View;

import java.io.IOException;
import java.util.UUID;

class BluetoothConnectThread
  extends Thread
{
  public void run()
  {
    try
    {
      // Work happens only while no socket is stored, so a second run with a socket already set
      // returns without doing anything.
      if (JalbeRaJNIHelper.bluetoothSocket == null)
      {
        JalbeRaJNIHelper.bluetoothSocket = JalbeRaJNIHelper.bluetoothDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        if (JalbeRaJNIHelper.bluetoothSocket == null)
        {
          // runOnUiThread is needed because run() executes off the UI thread.
          JalbeRaJNIHelper.activityRef.get().runOnUiThread(new BluetoothFailedToastTask(this));
        }
        else
        {
          JalbeRaJNIHelper.bluetoothSocket.connect();
          if (JalbeRaJNIHelper.progressDialog != null) {
            JalbeRaJNIHelper.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
          }
          JalbeRaJNIHelper.startRecvData(false);
        }
      }
    }
    catch (IOException e)
    {
      // Fall back to the hidden createRfcommSocket method on channel 1
      try
      {
        JalbeRaJNIHelper.bluetoothSocket = ((BluetoothSocket)JalbeRaJNIHelper.bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[] { Integer.TYPE }).invoke(JalbeRaJNIHelper.bluetoothDevice, new Object[] { Integer.valueOf(1) }));
        JalbeRaJNIHelper.bluetoothSocket.connect();
        if (JalbeRaJNIHelper.progressDialog != null) {
          JalbeRaJNIHelper.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        }
        JalbeRaJNIHelper.startRecvData(false);
      }
      catch (Exception e1)
      {
        if (JalbeRaJNIHelper.bluetoothSocket != null) {
          try
          {
            JalbeRaJNIHelper.bluetoothSocket.close();
            // Clearing the field lets a later run start again from the first branch.
            JalbeRaJNIHelper.bluetoothSocket = null;
          }
          catch (IOException e2) {}
        }
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new BluetoothConnectFailedTask(this));
      }
    }
  }
}
