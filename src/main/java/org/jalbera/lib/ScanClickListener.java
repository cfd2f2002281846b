/*
 * Scan button handler for the Bluetooth device list. It turns the adapter on if it is off,
 * restarts discovery, refills the list with paired devices, and shows the local adapter address in
 * the title.
 */
package org.jalbera.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;

class ScanClickListener implements View.OnClickListener {
	final YJBluetoothActivity activity;

	ScanClickListener(YJBluetoothActivity activity) 
	{
		this.activity = activity;
	}  
  
    @Override  
    public void onClick(View v) {  
    	if(activity.bluetoothAdapter == null){// the device has no Bluetooth
    		return;
    	}
    	if(activity.bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF){//判断蓝牙设备是否可用，不可用则打开  
    		activity.bluetoothAdapter.enable();
    	}
         										// 判断蓝牙设备是否正处于扫描（按钮）  
    	if(activity.bluetoothAdapter.isDiscovering()){  
    		// 如果按下按钮的时候，蓝牙设备正处于扫描中则取消  
    		activity.bluetoothAdapter.cancelDiscovery();  
    	}
         										// 清空列表  
    	activity.deviceNames.clear();  
           
         										// 显示已配对设备（已绑定设备）  
    	Object[] lstDevice = activity.bluetoothAdapter.getBondedDevices().toArray();  
    	for (int i = 0; i < lstDevice.length; i++) 
    	{ 
		    
    		BluetoothDevice device = (BluetoothDevice) lstDevice[i];  
    		// Each entry is label |name |address, with the name part left out when the device
    		// reports none. DeviceClickListener takes the text after the last bar as the address,
    		// so a named device gives three parts and an unnamed one gives two.
    		String str = "已配对 |";  
			if(device.getName()!=null){
    			str += device.getName() + " |";  
			}
    		str += device.getAddress();  
    		activity.deviceNames.add(str);  
    		// The list adapter is notified after every entry is added.
    		activity.deviceAdapter.notifyDataSetChanged();
    	}     

         										// 显示本机蓝牙地址  
    	activity.setTitle("本机蓝牙地址：" + activity.bluetoothAdapter.getAddress());  
         										// 重新扫描设备  
    	activity.bluetoothAdapter.startDiscovery(); 	 
    }  
}
