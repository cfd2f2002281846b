/*
 * Dialog button listener that calls JalbeRaJNIHelper.bluetoothDisconnect on any click, whichever
 * button was pressed.
 */
package org.jalbera.lib;

import android.content.DialogInterface;

class BluetoothDisconnectListener
  implements DialogInterface.OnClickListener
{
  final ShowBluetoothWaitDialogTask owner;
  
  BluetoothDisconnectListener(ShowBluetoothWaitDialogTask owner)
  {
    this.owner = owner;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    JalbeRaJNIHelper.bluetoothDisconnect();
  }
}
