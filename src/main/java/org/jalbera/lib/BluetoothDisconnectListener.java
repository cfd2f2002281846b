package org.jalbera.lib;

import android.content.DialogInterface;

class BluetoothDisconnectListener
  implements DialogInterface.OnClickListener
{
  final BluetoothDialogOwner owner;
  
  BluetoothDisconnectListener(BluetoothDialogOwner owner)
  {
    this.owner = owner;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // Any button disconnects; the button value is ignored.
    JalbeRaJNIHelper.bluetoothDisconnect();
  }
}
