/*
 * Talks to a serial device by opening its device file once for input and once for output. It then
 * runs stty to set the baud rate and raw mode without echo. read polls the same way as BTHelper:
 * it returns data when available, 0 after a 10 ms pause otherwise, and -1 on an exception.
 */
package com.mellemex.cloud.common.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 串口连接：port为设备文件（如/dev/ttyS1），波特率用stty设定（没有stty时保持原设定）
 */
public class SerialPortHelper implements IHelper {
	private Context mContext;
	private String mPort;
	private int mBaudrate;
	private FileInputStream in;
	private FileOutputStream out;
	private String error;

	public SerialPortHelper(Context context, String port, int baudrate) {
		mContext = context;
		mPort = port;
		mBaudrate = baudrate;
	}

	public boolean connect() {
		File file = new File(mPort);
		try {
			in = new FileInputStream(file);
			out = new FileOutputStream(file);
		} catch (Exception e) {
			error = "打开串口失败：" + mPort;
			// Closes the input stream when only the output stream failed to open.
			disconnect();
			return false;
		}
		try {
			// waitFor makes connect return only after stty has finished. If stty cannot run, the
			// stack trace is only printed and connect still succeeds.
			new ProcessBuilder("stty", "-F", mPort, String.valueOf(mBaudrate), "raw", "-echo").start().waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void disconnect() {
		try {
			if (in != null) in.close();
			if (out != null) out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		in = null;
		out = null;
	}

	public int read(byte[] buffer) {
		try {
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
		} catch (Exception e) {
			error = "串口发送失败";
		}
	}

	public String getError() {
		return error;
	}
}
