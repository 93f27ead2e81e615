/*
 * Drives a card reader attached over USB OTG. registerOtgCard finds the device with the fixed
 * vendor and product IDs and picks its bulk endpoints; once permission is held, it opens the
 * device through a new TransferThread and starts a MaintainThread. Commands are copied into the
 * shared 64-byte buffer and sent by TransferThread.sendData, and the replies are parsed back into
 * this reader's inherited handlers. connectionState 2 means connected and 0 disconnected, and
 * every command path checks it. unregisterOtgCard, which also runs on USB detach, closes the
 * connection and so ends both threads' loops.
 */
package kaer.otg;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;

import kaer.cardreader.DeviceInfo;
import kaer.cardreader.KTCardReader;
import kaer.utils.LogUtils;

public class KTotgCardReader extends KTCardReader {
    /**
     * Only 0 and 2 are assigned here; registerOtgCard starts threads only from 0, and command
     * methods act only at 2.
     */
    private int connectionState; // 连接状态
    private TransferThread dataThread; // 数据接收线程
    private IntentFilter detachFilter = new IntentFilter(
            "android.hardware.usb.action.USB_DEVICE_DETACHED"); // 拔出广播的过滤器
    /**
     * Reused for every command: each send overwrites only the leading bytes, so the later bytes
     * keep whatever an earlier, longer command left there.
     */
    private byte[] buffer = new byte[64]; // 发送缓存
    /**
     * Keeps detachReceiver from being registered or unregistered twice; the constructor sets it,
     * so registerOtgCard skips registration until unregisterOtgCard clears it.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver detachReceiver = new UsbDetachReceiver(this); // 拔出广播
	UsbManager usbManager;
	UsbDevice usbDevice = null;
	UsbInterface[] interfaces = null;
	UsbEndpoint outEndpoint;
	UsbEndpoint inEndpoint ;
	UsbDeviceConnection usbConnection = null;
	private int vendorId = 0x5000;
	private int productId = 0x500;

    /**
     * 设备连接状态
     *
     * @return 返回连接状态
     */
    public int getOtgState() {
        return connectionState;
    }

    /**
     * 注册设备
     */
    public boolean registerOtgCard() {
        boolean flag = true;
        // Any of these missing counts as not connected, so the full search runs; the
        // do-while(false) lets each failed step break out to the shared log and return.
        if (connectionState != 2 || dataThread == null || usbConnection == null) {//未连接或断开连接
            do {
                if (!receiverRegistered) {
                    receiverRegistered = true;
                    // 注册拔出广播
                    context.registerReceiver(detachReceiver, detachFilter);
                }
                usbDevice = null;
                LogUtils.i("搜寻设备");
                usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                LogUtils.i("get device list  = " + deviceList.size());
                if (deviceList.size() <= 0) {
                    flag = false;
                    break;
                }
                // If nothing matches, the loop leaves usbDevice at the last device visited, which
                // is why the IDs are checked again after it.
                for (Iterator iterator = deviceList.values().iterator(); iterator.hasNext();) {
                    usbDevice = (UsbDevice) iterator.next();
                    if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                        break;
                    }
                }
                if (usbDevice == null
                        || !(usbDevice.getVendorId() == vendorId && usbDevice
                                .getProductId() == productId)) {
                    flag = false;
                    break;
                }
                // Only interface 0 is filled and scanned; direction 128 is
                // UsbConstants.USB_DIR_IN, so each IN endpoint goes to inEndpoint and any other to
                // outEndpoint, with the last one found winning.
                interfaces = new UsbInterface[usbDevice.getInterfaceCount()];
                if (usbDevice.getInterfaceCount() > 0) {
                    interfaces[0] = usbDevice.getInterface(0);
                    for (int i = 0; i < interfaces[0].getEndpointCount(); i++) {
                        UsbEndpoint endpoint = interfaces[0].getEndpoint(i);
                        UsbEndpoint endpoint1 = endpoint;
                        if (endpoint1.getDirection() == 128) {
                            inEndpoint = endpoint1;
                        } else {
                            outEndpoint = endpoint1;
                        }
                    }
                }

                PendingIntent permissionIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        new Intent("com.android.example.USB_PERMISSION"), 0);
                // With permission, a connection is opened only from state 0: TransferThread's
                // constructor opens the device, and both threads loop while usbConnection is
                // non-null. Without permission, the request is sent and false returned, so a later
                // call can finish once permission is held.
                if (usbManager.hasPermission(usbDevice)) {
                    LogUtils.i("manager.hasPermission(device)");
                    if (connectionState == 0) {
                        connectionState = 2;
                        dataThread = new TransferThread(this);
                        dataThread.start();
                        new MaintainThread(this).start();
                    }
                } else {
                    LogUtils.i("manager.requestPermission(device)");
                    usbManager.requestPermission(usbDevice, permissionIntent);
                    flag = false;
                }
            } while (false);
            LogUtils.i("registerOtgCard return " + String.valueOf(flag));
        } else { //已经连接
            LogUtils.i("设备已连接");
            flag = true;
        }
        return flag;
    }

    /**
     * 取消注册设备
     */
    public boolean unregisterOtgCard() {
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(detachReceiver);
        }
        // closeDevice nulls usbConnection, which stops TransferThread and MaintainThread; clearing
        // the cached device data makes getDeviceInfo query the reader again.
        if (connectionState == 2
                /* 已经连接 */ && dataThread != null) {
            dataThread.closeDevice();
            dataThread = null; // 线程置空
            connectionState = 0;
            mDeviceInfo = null;
            deviceInfoData = null;
        }
        LogUtils.i("unregisterOtgCard return true");
        return true;
    }

    /**
     * 构造函数
     */
    public KTotgCardReader(Handler handler, Context context) {
        super(handler, context);
        setReaderInstance(this);
        // Set before registering, so that registerOtgCard does not register the same receiver a
        // second time.
        receiverRegistered = true;
        // 注册拔出广播
        this.context.registerReceiver(detachReceiver, detachFilter);
    }

    @Override
    /**
     * 写卡
     *
     * @param iccid 卡号
     * @param telephoneNumber 电话号码
     * @return 是否写卡成功
     */
    public boolean writeSimCard(String iccid, String telephoneNumber) {
        boolean result = false;
        if (connectionState == 2 && usbConnection != null) {
            LogUtils.e(iccid + "////" + telephoneNumber + "/////"
                    + String.valueOf(readFlag));
            result = super.writeSimCard(iccid, telephoneNumber);
        } else {
            LogUtils.e(connectionState
                    + "socket=null is"
                    + String.valueOf(usbConnection == null));
        }
        return result;
    }

    /**
     * 查询读卡器LCD状态
     *
     * @return
     */
    public int checkLCDStatus() {
        int i = 0;
        byte[] bytes;
        // The 8-byte command is sent without waiting for a reply; 0 is returned after sending and
        // 217 when not connected.
        bytes = new byte[] { (byte) 0xA5, (byte) 0xA5, 0, 0x5F, 0, 1, 1, 45 };
        System.arraycopy(bytes, 0, buffer, 0, bytes.length);
        if (connectionState != 2) {
            i = 217;
        } else {
            dataThread.sendData(buffer);
        }
        return i;
    }

    /**
     * 连接设备
     */
    private int closeSocket() {
        {
            // A nonzero status from checkReadClientStatus is returned unchanged; a 0 status
            // becomes 217 when not connected, and otherwise connectServer is called and 0
            // returned.
            int result = checkReadClientStatus();
            if (result == 0) {
                LogUtils.i("连接设备成功");
                if (connectionState != 2) {
                    LogUtils.i("OtgSTATE != Connected");
                    result = 217;
                } else {
                    connectServer();
                }
            } else {
                LogUtils.i("ret=" + result);
            }
            return result;
        }
    }

    /**
     * 读卡
     */
    public void readCard(int t) {
        // The timer starts before the check, and any nonzero result is reported at once through
        // readResult with no data.
        launchTimer(t);
        int result = closeSocket();
        if (result != 0) {
            readResult(result, null);
        }
    }

    @Override
    protected void finishBackround() {
    }

    @Override
    protected synchronized void doInBackground(byte[] sendData) {
        // synchronized keeps two senders from filling the shared buffer at the same time; sendData
        // must be at most 64 bytes to fit in it.
        System.arraycopy(sendData, 0, buffer, 0, sendData.length);
        dataThread.sendData(buffer);
    }

    /***
     * 获取设备信息
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        // The DeviceInfo object is built once with model byte 3; the reader is queried only while
        // deviceInfoData is still null.
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo((byte) 3); // 赋值型号
        }
        if (deviceInfoData == null) {
            if (!readFlag && connectionState == 2
                    && usbConnection != null) {
                byte[] bytes = getCommandA(cmd_read_dinfo);
                System.arraycopy(bytes, 0, buffer, 0, bytes.length);
                dataThread.sendData(buffer);
                // readFlag marks a request in flight: it keeps another query from starting and
                // makes MaintainThread sleep instead of sending keep-alive packets.
                // launchLatch(15) pairs with countDownLatch, which TransferThread calls after
                // parsing an A-header reply.
                readFlag = true;
                launchLatch(15);
                parseDeviceInfo(deviceInfoData);
                readFlag = false;
            }
        }
        return mDeviceInfo;
    }

    @Override
    public int readSimICCID(byte[] bytes) { // 读取卡号
        // Returns -1 without contacting the reader when not connected.
        if (connectionState != 2
                || usbConnection == null) {
            LogUtils.e(connectionState
                    + "socket=null is"
                    + String.valueOf(usbConnection == null));
            return -1;
        }
        return super.readSimICCID(bytes);
    }
}
