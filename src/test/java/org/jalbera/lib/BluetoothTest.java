package org.jalbera.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.jalbera.zmxy.zmxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** One-to-one bluetooth play on Robolectric's bluetooth shadows, as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	ActivityController<zmxy> game;

	@Before
	public void start() {
		game = Game.launch();
	}

	@After
	public void stop() {
		// Disconnecting before the activity is destroyed clears the static socket so that the next
		// test starts without a connection.
		JalbeRaJNIHelper.bluetoothDisconnect();
		game.pause().stop().destroy();
	}

	/**
	 * The first byte carries the whole packet length, header included, and the other three header
	 * bytes stay zero; "hello" gives 9 bytes with p[0] = 9.
	 */
	static byte[] packet(String text) {
		byte[] body = text.getBytes();
		byte[] p = new byte[body.length + 4];
		p[0] = (byte) p.length;
		System.arraycopy(body, 0, p, 4, body.length);
		return p;
	}

	static void receive(BluetoothSocket socket, byte[] data) throws Exception {
		// Bytes written to the feeder become readable on the socket's input stream, which the
		// helper's reader consumes.
		OutputStream feed = shadowOf(socket).getInputStreamFeeder();
		feed.write(data);
		feed.flush();
	}

	@Test
	public void hostAcceptsAFriendThenSendsReceivesAndDisconnects() throws Exception {
		Game.engine(new Runnable() { public void run() { JalbeRaJNIHelper.bluetoothInitAsServer(); } });
		// Starting as server first asks the system to make the device discoverable and shows a
		// wait dialog.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(game.get()).getNextStartedActivity().getAction());
		assertTrue(JalbeRaJNIHelper.progressDialog.isShowing());

		BluetoothDevice friend = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// Simulates the friend connecting to the server socket the helper opened; the returned
		// socket is the host's end of the link.
		BluetoothSocket socket = shadowOf(JalbeRaJNIHelper.bluetoothServerSocket).deviceConnected(friend);
		assertTrue(Game.waitFor("nativePostBluetoothConnectedNotification(true)"));
		// The connection dismisses the wait dialog and also clears the static field.
		assertNull(JalbeRaJNIHelper.progressDialog);

		receive(socket, packet("hello"));
		assertTrue(Game.waitFor("nativePostCCNotification(YJ_EVENT_BLUETOOTH_RECV_DATA)"));
		// Each call takes the oldest received packet; the second returns null because the queue is
		// empty.
		assertArrayEquals(packet("hello"), JalbeRaJNIHelper.bluetoothRecvedData());
		assertNull(JalbeRaJNIHelper.bluetoothRecvedData());

		JalbeRaJNIHelper.bluetoothSendData(packet("move"));
		byte[] sent = new byte[8];
		// packet("move") is 4 header bytes plus 4 body bytes, so exactly 8 must reach the socket's
		// output.
		assertEquals(8, shadowOf(socket).getOutputStreamSink().read(sent));
		assertArrayEquals(packet("move"), sent);

		JalbeRaJNIHelper.bluetoothDisconnect();
		Game.settle();
		// settle has already run, so the log is checked directly instead of polling.
		assertTrue(Game.nativeCalls().contains("nativePostCCNotification(YJ_EVENT_BLUETOOTH_DISCONNECTED)"));
		assertNull(JalbeRaJNIHelper.bluetoothSocket);
	}

	@Test
	public void joinerPicksAPairedDeviceAndConnects() {
		BluetoothDevice host = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(host).setName("Host");
		shadowOf(host).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(host));

		Game.engine(new Runnable() { public void run() { JalbeRaJNIHelper.bluetoothInitAsClient(); } });
		Intent pick = shadowOf(game.get()).getNextStartedActivity();
		YJBluetoothActivity picker = Robolectric.buildActivity(YJBluetoothActivity.class, pick).setup().get();
		picker.searchButton.performClick();
		// Entries are built as state, name and address separated by " |".
		assertEquals(Arrays.asList("已配对 |Host |00:11:22:33:44:66"), picker.deviceNames);

		// The tapped device is not paired with this phone yet: pairing starts, the picker stays.
		shadowOf(picker.deviceList).performItemClick(0);
		assertFalse(picker.isFinishing());
		// Pairing finished: the picker hands the device to the helper, which connects as joiner.
		Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, host);
		// The bond-state broadcast carries the device; delivering it and settling lets the picker
		// finish and the helper connect.
		picker.sendBroadcast(bonded);
		Game.settle();
		assertTrue(picker.isFinishing());
		assertTrue(Game.waitFor("nativePostBluetoothConnectedNotification(false)"));
		ProgressDialog wait = JalbeRaJNIHelper.progressDialog;
		// As joiner, the wait dialog is still showing after the connected notification.
		assertTrue(wait != null && wait.isShowing());
	}

	@Test
	public void packetsAreSplitByTheirLittleEndianLength() {
		// Two packets back to back: 9 bytes of the first, then 6 of the second.
		byte[] two = new byte[9 + 6];
		System.arraycopy(packet("abcde"), 0, two, 0, 9);
		System.arraycopy(packet("xy"), 0, two, 9, 6);
		ArrayList<Byte> data = new ArrayList<Byte>();
		// The parser's counters and queue are static; resetting them keeps earlier tests from
		// shifting the split.
		JalbeRaJNIHelper.incomingLen = two.length;
		JalbeRaJNIHelper.expectedMsgLen = 0;
		JalbeRaJNIHelper.receivedLen = 0;
		JalbeRaJNIHelper.recvQueue.clear();
		// The first packet is complete and queued, and the 6 bytes of the second stay in data for
		// a later pass.
		assertTrue(JalbeRaJNIHelper.analyzeBluetoothPacket(data, two));
		Game.settle();
		assertArrayEquals(packet("abcde"), JalbeRaJNIHelper.recvQueue.get(0));
		assertEquals(6, data.size());

		JalbeRaJNIHelper.incomingLen = 4;
		JalbeRaJNIHelper.expectedMsgLen = 0;
		JalbeRaJNIHelper.receivedLen = 0;
		// A header giving length 2, shorter than the 4-byte header itself, is refused: the call
		// returns false and keeps no expected length.
		assertFalse(JalbeRaJNIHelper.analyzeBluetoothPacket(new ArrayList<Byte>(), new byte[] { 2, 0, 0, 0 }));
		assertEquals(0, JalbeRaJNIHelper.expectedMsgLen);
	}
}
