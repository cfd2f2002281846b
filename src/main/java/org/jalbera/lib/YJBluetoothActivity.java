/*
 * Activity that shows a Bluetooth device list with a scan button, backed by a list of names bound
 * to an ArrayAdapter. It enables the default adapter when one exists. One BroadcastReceiver is
 * registered for device-found, bond-state, scan-mode and adapter-state broadcasts. The receiver
 * and click listeners are given the activity so they can reach its fields.
 */
package org.jalbera.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zmxyol.union.baidu.R;

import java.util.ArrayList;
import java.util.List;

public class YJBluetoothActivity
  extends Activity
{
	/**
	 * Being static, this socket stays reachable from other classes after this activity instance is
	 * destroyed.
	 */
	public static BluetoothSocket connectedSocket;
	ListView deviceList;
	BluetoothAdapter bluetoothAdapter;
	ArrayAdapter<String> deviceAdapter;
	Button searchButton;
	Button actionButton;
	/**
	 * The adapter holds this same list, so names added here appear after notifyDataSetChanged is
	 * called on deviceAdapter.
	 */
	List<String> deviceNames = new ArrayList();
	ProgressDialog progressDialog = null;
	private BroadcastReceiver receiver = new BluetoothReceiver(this);

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yj4399bluetooth_layout);
		this.searchButton = ((Button)findViewById(R.id.btnSearch));
		this.searchButton.setOnClickListener(new ScanClickListener(this));
		this.deviceList = ((ListView)findViewById(R.id.lvDevices));
		this.deviceAdapter = new ArrayAdapter(this, 17367043, this.deviceNames);
		this.deviceList.setAdapter(this.deviceAdapter);
		this.deviceList.setOnItemClickListener(new DeviceClickListener(this));
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Turns Bluetooth on whenever this screen opens, if the device has Bluetooth.
		if (this.bluetoothAdapter != null) {
			this.bluetoothAdapter.enable();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.bluetooth.device.action.FOUND");
		filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		// Registered here and unregistered in onDestroy; keeping the pair in these two callbacks
		// avoids unregistering a receiver that was never registered.
		registerReceiver(this.receiver, filter);
	}

	protected void onDestroy()
	{
		unregisterReceiver(this.receiver);
		super.onDestroy();
	}
}
