/*
 * Talks to a USB card reader over two interrupt endpoints. open finds the device and either asks
 * for permission or claims interface 0 and keeps the connection. transceive then writes a packet
 * as one 64-byte report and reads the reply, report by report, into a 3000-byte buffer that Packet
 * parses. reset sends a fixed command the same way and returns the raw bytes.
 */
package app.env;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import apdu.Packet;
import com.renletro.foundation.utils.ByteUtil;
import com.renletro.idcardreader.util.HexUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public final class OtgReader {

	private int state = 0;
	private Context context;
	private UsbManager usbManager;
	private UsbEndpoint inEndpoint, outEndpoint;
	private UsbDeviceConnection connection;
	private PendingIntent permissionIntent;

	public OtgReader(Context context) {
		this.context = context;
	}

	/**
	 * Returns false only when the wait throws; a wait that returns another request still gives
	 * true. A command longer than the 65-byte buffer makes put throw before the try, and only the
	 * first 64 bytes are queued.
	 */
	private boolean sendCommand(byte[] cmd) {
		Log.i("OTGCardReader", HexUtil.toHexString(cmd, 0, cmd.length));
		ByteBuffer outBuffer = ByteBuffer.allocate(65);
		UsbRequest request = new UsbRequest();
		request.initialize(this.connection, this.outEndpoint);
		outBuffer.put(cmd);
		request.queue(outBuffer, 64);
		try {
			if (request.equals(this.connection.requestWait())) {
				return true;
			}
		} catch (final Exception e) {
			Log.i("OTGCardReader", "sendCmd fail");
			return false;
		}
		Log.i("OTGCardReader", "sendCmd end");
		return true;

	}

	/**
	 * Copies as many bytes as fit after offset and returns the same dst. Example: offset 2944 in
	 * 3000 bytes with a 65-byte src copies 56 bytes; an offset past the end copies none.
	 */
	private static byte[] copyInto(byte[] dst, int offset, byte[] src) {
		int count = Math.min(src.length, dst.length - offset);
		for (int i = 0; i < count; i++) {
			dst[offset + i] = src[i];
		}
		return dst;
	}

	/**
	 * Always returns a 3000-byte array, never null; if the first wait yields another request, the
	 * array stays all zero. Each report is copied with all 65 buffer bytes, so its last copied
	 * byte is overwritten by the next report.
	 */
	private byte[] readResponse() {
		UsbRequest request = new UsbRequest();
		request.initialize(this.connection, this.inEndpoint);
		ByteBuffer inBuffer = ByteBuffer.allocate(65);
		byte[] synBuffer = new byte[3000];

		request.queue(inBuffer, 64);
		if (this.connection.requestWait() == request) {
			Log.i("OTGCardReader", HexUtil.toHexString(inBuffer.array(), 0, 64));

			synBuffer = copyInto(synBuffer, 0, inBuffer.array());
			// Total reply length, taken by ByteUtil from the first report; at 64 or less, no
			// further reports are read.
			int dataLen = ByteUtil.bytesToInt(false, 2, 2, inBuffer.array());
			if (dataLen > 64) {
				int length = 64;
				// Counts whole reports. Example: dataLen 150 reads three reports, since length
				// goes 64, 128, 192. length grows only when this request completes; a wait that
				// gives no report or another request ends the read.
				while (length < dataLen) {
					request.queue(inBuffer, 64);
					Log.d("OTGCardReader", "dataLen:" + dataLen);
					if (this.connection.requestWait() == request) {
						Log.i("OTGCardReader",
								HexUtil.toHexString(inBuffer.array(), 0, 64));
						synBuffer = copyInto(synBuffer, length,
								inBuffer.array());
						length += 64;
					} else {
						break;
					}
				}
			}
		}
		return synBuffer;

	}

	public final int getState() {
		return state;
	}

	/**
	 * Returns null only when building or parsing the packet throws IOException. readResponse never
	 * gives null, so a failed first read reaches parse as 3000 zero bytes.
	 */
	public final Packet transceive(Packet packet) {
		Packet retPak = null;
		byte[] ret = null;
		try {
			sendCommand(packet.toBytes());
			ret = readResponse();
			if (ret != null) {
				retPak = new Packet();
				retPak.parse(ret);

			}
		} catch (IOException e) {
			Log.d("OTGCardReader", Log.getStackTraceString(e));
		}
		return retPak;
	}

	public final void setState(int state) {
		AppLog.log("READER_STATE:"+state);
		this.state = state;
	}

	public final void close() {
		// Clears the references, so transceive and reset need a new open; nothing is called on the
		// connection itself.
		connection = null;
		inEndpoint = null;
		outEndpoint = null;
	}

	/**
	 * Without permission, this only asks for it and returns false, so open must be called again
	 * after the user grants it. Once a device with one IN and one OUT interrupt endpoint is found,
	 * it returns whether opening and claiming it worked; when they fail, connection stays null.
	 */
	public final boolean open() {
		boolean isFinded = false;

		usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		UsbDevice device;
		UsbDeviceConnection deviceConnection = null;

		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();

			// 读卡器
			if (device.getVendorId() == 8213 && device.getProductId() == 8) {
				if (false == usbManager.hasPermission(device)) {
					// The permission result comes back as a broadcast of this intent action; this
					// method does not wait for it.
					this.permissionIntent = PendingIntent.getBroadcast(
							context, 0, new Intent(
									"android.hardware.usb.action.USB_DEVICE_ATTACHED"),
							0);
					usbManager.requestPermission(device, permissionIntent);
					return isFinded;
				}

				UsbInterface usbInterface = device.getInterface(0);

				UsbEndpoint usbEndpoint1 = usbInterface.getEndpoint(0);
				UsbEndpoint usbEndpoint2 = usbInterface.getEndpoint(1);
				if (usbEndpoint1 != null && usbEndpoint2 != null) {

					// EP IN
					if (usbEndpoint1.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
						if (usbEndpoint1.getDirection() == UsbConstants.USB_DIR_IN) {
							inEndpoint = usbEndpoint1;
						}

						// EP OUT
						if (usbEndpoint1.getDirection() == UsbConstants.USB_DIR_OUT) {
							outEndpoint = usbEndpoint1;
						}
					}

					if (usbEndpoint2.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
						if (usbEndpoint2.getDirection() == UsbConstants.USB_DIR_IN) {
							inEndpoint = usbEndpoint2;
						} else if (usbEndpoint2.getDirection() == UsbConstants.USB_DIR_OUT) {
							outEndpoint = usbEndpoint2;
						}
					}

					if (inEndpoint == null || outEndpoint == null) {
						return isFinded;
					}

				} else {
					return isFinded;
				}

				if (device != null) {
					deviceConnection = usbManager.openDevice(device);
					if (deviceConnection != null
							&& deviceConnection.claimInterface(usbInterface,
									true)) {
						Log.d("hidreader", "open SUCCESS");
						connection = deviceConnection;
					} else {
						Log.d("hidreader", "open FAIL");
						connection = null;
					}

				}
				return (isFinded = connection != null);
			}

		}
		return isFinded;
	}

	public final byte[] reset() {
		byte[] resetCmd = { (byte) 0x55, (byte) 0xaa, 0x02, 0x00, (byte) 0x91,
				0x00, (byte) 0x91 };

		sendCommand(resetCmd);
		byte[] ret = readResponse();
		if (ret == null)
			return null;
		else
			return ret;
	}
}
