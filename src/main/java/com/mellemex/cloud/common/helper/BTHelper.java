/*
 * Connects to a Bluetooth device by MAC address over an RFCOMM socket and serves IHelper through
 * the socket's streams. connect must succeed before read or write, which use the streams it
 * stores. Failures are recorded in error instead of being thrown. read never blocks, so callers
 * poll it in a loop.
 */
package com.mellemex.cloud.common.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙SPP连接
 */
public class BTHelper implements IHelper {
	/**
	 * The service UUID that the RFCOMM socket is created for.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private Context mContext;
	private String mMac;
	private BluetoothSocket socket;
	private InputStream in;
	private OutputStream out;
	private String error;

	public BTHelper(Context context, String mac) {
		mContext = context;
		mMac = mac;
	}

	public boolean connect() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on a device without Bluetooth, so both cases report the
		// same error.
		if (adapter == null || !adapter.isEnabled()) {
			error = "蓝牙未打开";
			return false;
		}
		try {
			socket = adapter.getRemoteDevice(mMac).createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			in = socket.getInputStream();
			out = socket.getOutputStream();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error = "连接蓝牙设备失败";
			// Closes a socket that was created but failed to connect, so nothing stays open after
			// a failed attempt.
			disconnect();
			return false;
		}
	}

	public void disconnect() {
		try {
			if (socket != null) socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		socket = null;
	}

	public int read(byte[] buffer) {
		try {
			// Checking available() first keeps read from blocking. With no data waiting it pauses
			// 10 ms and returns 0. Any exception, including one from a stream that connect never
			// set, gives -1.
			if (in.available() > 0) return in.read(buffer);
			Thread.sleep(10);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public void write(byte[] data, int offset, int length) {
		try {
			out.write(data, offset, length);
			out.flush();
		} catch (Exception e) {
			error = "蓝牙发送失败";
		}
	}

	public String getError() {
		return error;
	}
}
