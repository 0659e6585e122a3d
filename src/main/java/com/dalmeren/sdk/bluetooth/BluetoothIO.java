/*
 * Wraps a Bluetooth socket's streams so callers can write raw bytes and do a blocking read of one
 * chunk. read() clears readBytes and starts a thread that reads until a non-empty chunk arrives.
 * That thread passes a copy through the handler into readBytes, while the caller spins until the
 * field is non-null. A stream failure stores an empty array instead, so the waiting caller still
 * returns. All calls share the single readBytes slot, so overlapping read() calls see the same
 * result.
 */
package com.dalmeren.sdk.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothIO {

	private final InputStream mmInStream;
	private final OutputStream mmOutStream;
	/**
	 * Volatile so the spin loop in read() sees the value written by the reader thread.
	 */
	private volatile byte[] readBytes;
	/**
	 * Reached through dispatchMessage, which calls handleMessage directly, so this runs on the
	 * reader thread rather than on a looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Store the bytes received by the reader thread
			if (msg.what == 5) {
				System.out.println("success!!!");
				readBytes = msg.getData().getByteArray("BluetoothRead");
				System.out.println(readBytes);
			} else if (msg.what == -1) {
				// The link dropped: nothing more can be read
				readBytes = new byte[0];
			}

		}

	};

	/**
	 * Both streams are fetched once here; if fetching throws, the exception is dropped and the
	 * fields stay null.
	 */
	public BluetoothIO(BluetoothSocket socket) {
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
		}

		mmInStream = tmpIn;
		mmOutStream = tmpOut;
	}

	public byte[] getReadBytes() {
		return readBytes;
	}

	public void setReadBytes(byte[] readBytes) {
		this.readBytes = readBytes;
	}

	public byte[] read() {
		// Must be cleared before the thread starts, because the wait loop below ends on the first
		// non-null value; a stale array would end it at once.
		readBytes = null;
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] buffer;
					int bytes = 0;
					// Keep reading until some bytes arrive
					while (true) {
						buffer = new byte[2048];
						bytes = mmInStream.read(buffer);
						if (bytes > 0) {
							Message msg = new Message();
							msg.what = 5;
							Bundle b = new Bundle();
							// Copies only the bytes actually read, e.g. a 12-byte arrival yields a
							// 12-byte array rather than the 2048-byte buffer.
							b.putByteArray("BluetoothRead", Arrays.copyOf(buffer, bytes));
							msg.setData(b);
							mHandler.dispatchMessage(msg);
							break;
						}
						continue;
					}
				} catch (IOException e) {
					mHandler.dispatchMessage(mHandler.obtainMessage(-1, e));
				}
			}
		}.start();
		// Wait until the reader thread has handed the handler the received bytes
		while (readBytes == null) {
		}
		return readBytes;
	}

	/**
	 * An IOException here is swallowed, so the caller gets no sign that the write failed.
	 */
	public void write(byte[] buffer) {
		try {
			mmOutStream.write(buffer);
		} catch (IOException e) {
		}
	}
}
