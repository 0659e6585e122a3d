/*
 * Opens an RFCOMM link to one device on its own thread, then makes that thread a looper thread
 * that owns the BluetoothIO built over the socket. Callers poll getBluetoothIO until it is
 * non-null. If connect fails, the field keeps whatever it held before.
 */
package com.dalmeren.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects to the finance board's Bluetooth device over RFCOMM (serial-port profile) and keeps the
 * BluetoothIO that FinancialModule uses when its adpter is COMMUNICATE_BLUETOOTH. The BluetoothIO
 * is made on this thread, which has the Looper that its Handler needs.
 */
public class ConnectThread extends Thread {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * volatile so other threads see the instance once run sets it. There is one static slot, so a
	 * later ConnectThread replaces it.
	 */
	private static volatile BluetoothIO bluetoothIO;

	private final BluetoothDevice device;

	public ConnectThread(BluetoothDevice device) {
		this.device = device;
	}

	public static BluetoothIO getBluetoothIO() {
		return bluetoothIO;
	}

	@Override
	public void run() {
		try {
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			// prepare must come before the BluetoothIO is made, and loop then blocks this thread
			// until its looper quits.
			Looper.prepare();
			bluetoothIO = new BluetoothIO(socket);
			Looper.loop();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
