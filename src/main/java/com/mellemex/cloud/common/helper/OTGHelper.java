/*
 * Finds and opens a USB reader through UsbManager, then moves bytes with bulk transfers. connect
 * walks every interface of every attached device. It keeps the first interface that has both bulk
 * directions, has permission granted and can be claimed. It stores that connection and its
 * endpoints for read and write; disconnect releases and closes them.
 */
package com.mellemex.cloud.common.helper;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * USB OTG连接：第一个有批量输入、输出端点且已授权的USB设备
 */
public class OTGHelper implements IHelper {
	private UsbManager manager;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint in, out;
	private String error;

	public OTGHelper(Context context) {
		manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	public boolean connect() {
		// Set first so the search reports that no reader was found, unless a suitable device
		// without permission was seen along the way.
		error = "未找到OTG读卡器";
		for (UsbDevice device : manager.getDeviceList().values()) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface intf = device.getInterface(i);
				in = out = null;
				// in and out are cleared before each interface, so endpoints from an earlier
				// interface never pair with this one. Any bulk endpoint that is not IN counts as
				// OUT, and with several of a kind the last one wins.
				for (int j = 0; j < intf.getEndpointCount(); j++) {
					UsbEndpoint ep = intf.getEndpoint(j);
					if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
					if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
					else out = ep;
				}
				if (in == null || out == null) continue;
				if (!manager.hasPermission(device)) {
					error = "没有USB设备的使用权限";
					continue;
				}
				connection = manager.openDevice(device);
				if (connection != null && connection.claimInterface(intf, true)) {
					usbInterface = intf;
					return true;
				}
				// Closes a connection that opened but could not claim the interface, then goes on
				// to the next interface.
				disconnect();
			}
		}
		return false;
	}

	public void disconnect() {
		if (connection != null) {
			if (usbInterface != null) connection.releaseInterface(usbInterface);
			connection.close();
		}
		connection = null;
		usbInterface = null;
	}

	public int read(byte[] buffer) {
		// Reading the field once means the null check and the transfer use the same connection,
		// even if disconnect runs in between.
		UsbDeviceConnection c = connection;
		// Waits up to 100 ms. bulkTransfer gives the byte count, or a negative value on timeout or
		// error, which matches the IHelper rule of nothing above 0 when no data came.
		return c == null ? -1 : c.bulkTransfer(in, buffer, buffer.length, 100);
	}

	public void write(byte[] data, int offset, int length) {
		UsbDeviceConnection c = connection;
		if (c == null || c.bulkTransfer(out, data, offset, length, 1000) < 0) error = "USB发送失败";
	}

	public String getError() {
		return error;
	}
}
