/*
 * Dialog button listener built for a ShowPairingDialogTask; each click goes straight to the static
 * JalbeRaJNIHelper.bluetoothDisconnect call.
 */
package org.jalbera.lib;

import android.content.DialogInterface;

class PairingDisconnectListener implements DialogInterface.OnClickListener {
    final ShowPairingDialogTask owner;

    PairingDisconnectListener(ShowPairingDialogTask owner) {
        this.owner = owner;
    }

    /**
     * Disconnects Bluetooth whichever button was pressed.
     */
    public void onClick(DialogInterface dialog, int which) {
        JalbeRaJNIHelper.bluetoothDisconnect();
    }
}
