package org.jalbera.lib;

import android.content.DialogInterface;

class BluetoothDisconnectListener2 implements DialogInterface.OnClickListener {
    final ShowPairingDialogTask owner;

    BluetoothDisconnectListener2(ShowPairingDialogTask owner) {
        this.owner = owner;
    }

    /**
     * Disconnects Bluetooth whichever button was pressed.
     */
    public void onClick(DialogInterface dialog, int which) {
        JalbeRaJNIHelper.bluetoothDisconnect();
    }
}
