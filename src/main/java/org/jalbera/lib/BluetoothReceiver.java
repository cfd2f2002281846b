/*
 * Feeds Bluetooth discovery and bonding broadcasts into a YJBluetoothActivity. Found devices are
 * added to the activity's deviceNames list, which refreshes deviceAdapter. Bond-state changes
 * drive a progress dialog stored in owner.progressDialog and, once bonded, hand the device to
 * JalbeRaJNIHelper.
 */
package org.jalbera.lib;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothReceiver extends BroadcastReceiver {
	final YJBluetoothActivity owner;

	BluetoothReceiver(YJBluetoothActivity owner) {
		super();
		this.owner = owner;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.bluetooth.device.action.FOUND".equals(action)) {
			BluetoothDevice bluetoothDevice = (BluetoothDevice) intent
					.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			// Only unpaired devices are listed.
			if ((bluetoothDevice != null) && (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE)) {
				// The entry text is a fixed label, then the name if it is not null, then the
				// address, joined by " |" markers. Identical text is added only once, but the
				// adapter is refreshed either way.
				String itemText = "未配对 |";
				if (bluetoothDevice.getName() != null) {
					itemText = itemText + bluetoothDevice.getName() + " |";
				}

				itemText = itemText + bluetoothDevice.getAddress();
				if (owner.deviceNames.indexOf(itemText) == -1) {
					owner.deviceNames.add(itemText);
				}
				owner.deviceAdapter.notifyDataSetChanged();
			}
		} else {
			if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
				BluetoothDevice bluetoothDevice = (BluetoothDevice) intent
						.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
				if (bluetoothDevice != null) {
					// A completed bond passes the device to JalbeRaJNIHelper and finishes the activity.
					switch (bluetoothDevice.getBondState()) {
					case BluetoothDevice.BOND_NONE:
						if (owner.progressDialog != null) {
							owner.progressDialog.dismiss();
						}
						break;
					case BluetoothDevice.BOND_BONDED:
						if (owner.progressDialog != null) {
							owner.progressDialog.dismiss();
						}
						JalbeRaJNIHelper.bluetoothConnected(bluetoothDevice);

						owner.finish();
						
						break;
					case BluetoothDevice.BOND_BONDING:
						// The new dialog is stored on the owner so that the BOND_NONE and
						// BOND_BONDED cases can dismiss it. Both of those cases check for null
						// because a bond can end without this case having run.
						owner.progressDialog = ProgressDialog
								.show(context, "配对中", "设备配对中,请稍候...");
						break;
					} 
				}
			}
		}
	}
}
