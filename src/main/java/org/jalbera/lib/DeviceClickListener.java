/*
 * Handles a tap on an entry in the Bluetooth device list. It pairs with an unpaired device, or
 * connects to a paired one and closes the activity.
 */
package org.jalbera.lib;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;

class DeviceClickListener implements AdapterView.OnItemClickListener {
	final YJBluetoothActivity activity;
	DeviceClickListener(YJBluetoothActivity activity) 
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) 
	{
		// 获取蓝牙设备  
		if(activity.bluetoothAdapter.isDiscovering()){  
	         										// 如果按下按钮的时候，蓝牙设备正处于扫描中则取消  
	        activity.bluetoothAdapter.cancelDiscovery();  
	    }  
		// Entries are built as label |name |address, with the name sometimes absent, so the
		// address is the text after the last bar. For example, three parts give index 2 and two
		// parts give index 1.
		String address = "";
		  
		String info = activity.deviceNames.get(position);  
		
		String []infoArray = info.split("\\|");
		int arrayPos = infoArray.length - 1;
		address = infoArray[arrayPos];
		Log.d("BLUETOOTH", "address:" + infoArray[arrayPos]);
		BluetoothDevice device = activity.bluetoothAdapter.getRemoteDevice(address);  
		                
		// 用反射方法实现点击 item 进行配对 
		try {  
			// BOND_NONE starts pairing through createBond, looked up by reflection, and leaves the
			// list open. BOND_BONDED hands the device to bluetoothConnected and finishes the
			// activity. A device still pairing is ignored.
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {  
				Method createBondMethod = BluetoothDevice.class.getMethod("createBond");  
		        	createBondMethod.invoke(device);  
			}else if(device.getBondState() == BluetoothDevice.BOND_BONDED){
				JalbeRaJNIHelper.bluetoothConnected(device);
				activity.finish();
			}
		} catch (Exception e) {  
			// Reflection or connect failures are only logged, and the list stays open for another
			// try.
			Log.e("BLUETOOTH", "pair or connect failed:" + address, e);
		}  
	}
}
