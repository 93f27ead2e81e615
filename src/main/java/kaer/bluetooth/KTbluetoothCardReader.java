/*
 * Card reader that talks to its device over a Bluetooth RFCOMM link. registerBlueCard() makes sure
 * the device is bonded, connect() opens the socket and starts a BluetoothReceiveThread, and
 * unregisterBlueCard() closes it again. Commands go out through receiver.write(); calls that need
 * an answer then call launchLatch() and read fields such as lastValue and timingLog, which the
 * receive thread fills before calling countDownLatch(). btState is static, so the connection state
 * is shared by every instance, and most operations check it together with btSocket before sending.
 */
package kaer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.UUID;

import kaer.cardreader.DeviceInfo;
import kaer.cardreader.KTCardReader;
import kaer.utils.LogUtils;

public class KTbluetoothCardReader extends KTCardReader {
    /**
     * 蓝牙连接状态
     */
    static int btState;

    /** 客户端 connect to a server */
    private BluetoothSocket btSocket;
    /**
     * Replaced on each new connection and set to null by unregisterBlueCard(); the receive
     * thread's IOException handler checks it.
     */
    BluetoothReceiveThread receiver;
    private BluetoothDevice device;
    private String address;

    /**
     * 与蓝牙key的连接状态
     */
    static final int BT_UNCONNECT = 0;// 未连接
    static final int BT_CONNECTED = 2;// 已连接


    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    public static long TIME = 0;

    public KTbluetoothCardReader(Handler handler,Context context) {
        super(handler, context);
        setReaderInstance(this);
    }

    public int getBtState() {
        return btState;
    }


    @Override
    protected void finishBackround() {
    }

    /****************************************************************************************************
     * 									     信号强度
     **************************************************************************************************/

    StringBuilder timingLog;
    /**
     * Set by checkSignalIntensity() and read by the receive thread when a 0xA5 0xA5 reply
     * completes.
     */
    long signalStartTime;
    /**
     * Filled by the receive thread from the second-to-last byte of a 0xA5 0xA5 reply payload.
     */
    int lastValue;

    /**
     * Set by the receive thread while a cmdHeaderB payload is pending and cleared when it arrives;
     * sendStartMessage() clears it before connecting.
     */
    boolean awaitingReply;

    /**
     * synchronized serializes doInBackground() calls on this reader, so two of them do not write
     * to the stream at the same time.
     */
    @Override
    protected synchronized void doInBackground(byte[] message) {
        receiver.write(message);
    }

    /**
     * Returns -1 when not connected, otherwise 0 right after sending; it does not wait, and the
     * reply passes through the receive thread's 0xA5 0xA5 branch.
     */
    public int checkLCDStatus() {
        int status = 0;
        byte[] cmdLightness = {(byte) 0xA5, (byte) 0xA5 // 起始标志
                , 0, 0x5f // 命令头

                , 0, 0x01, (byte)0x01  // 亮度数据

                , 0x2D  // crc
        };
        if (btSocket == null || btState != BT_CONNECTED) {
            status = -1;
        } else {
            receiver.write(cmdLightness);
        }
        return status;
    }


    /**
     * 信号强度
     */
    public int checkSignalIntensity() {
        // Returns 102 while a card read is in progress, 101 when not connected, otherwise
        // lastValue after launchLatch(). lastValue is preset to 100, so 100 comes back if no reply
        // has replaced it by then.
        int ret;
        if (readFlag) {
            return 102;
        }
        if (timingLog == null) {
            timingLog = new StringBuilder();
        } else {
            timingLog.setLength(0);
        }

        lastValue = 100;
        // Bytes 4 and 5 declare a 14-byte data field (0x000E), matching the 14 bytes listed before
        // the final byte.
        byte msg[] = {(byte) 0xA5, (byte) 0xA5, 0x7F, //起始标志位
                0x10,//命令
                0x00, 0x0E,//数据域长度
                0x32, 0x30, 0x31, 0x35, 0x31, 0x30, 0x32, 0x37, 0x30, 0x39, 0x34, 0x38, 0x30, 0x30,//数据域
                0x66};
        if (btSocket == null || btState != BT_CONNECTED) {
            ret = 101;
        } else {
            signalStartTime = System.currentTimeMillis();
            receiver.write(msg);
            long endXinHao = System.currentTimeMillis();

            // The first timingLog entry is the write time; the receive thread appends the reply
            // wait.
            timingLog.append(endXinHao - signalStartTime + "毫秒,");
            // Moving signalStartTime to the end of the write means the receive thread's entry measures
            // only the wait for the reply.
            signalStartTime = endXinHao;
            launchLatch();
            ret = lastValue;
        }
        return ret;
    }

    /**
     * Acts only when unconnected; a call while already connected logs and still returns true.
     */
    private boolean connect(BluetoothDevice device) {
        if (btState == BT_UNCONNECT) {
            this.device = device;
            int osVersion = Integer.valueOf(Build.VERSION.SDK);
            try {
                // SDK level 10 or lower uses the secure RFCOMM socket call, newer levels the
                // insecure one; both use the same service UUID.
                if (osVersion <= 10) {
                    LogUtils.i("osVersion<=10  " + osVersion);
                    btSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                } else {
                    LogUtils.i("osVersion>10 " + osVersion);
                    btSocket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                }
                btSocket.connect();
            } catch (Exception e) {

                e.printStackTrace();

                LogUtils.i("exception " + e.getMessage(), 100);

                // On failure btState stays BT_UNCONNECT and btSocket is null, so later calls see
                // no connection.
                btSocket = null;
                LogUtils.e("bt socket 连接失败!", 100);
                return false;
            }
            // The state is set before the receive thread starts, so its IOException handler
            // already treats the link as connected.
            btState = BT_CONNECTED;
            // An earlier receive thread, if any, has its socket closed and is dropped before the
            // new one is created.
            if (receiver != null) {
                receiver.closeSocket();
                receiver = null;
            }

            //仅连接, 开启接收线程
            receiver = new BluetoothReceiveThread(this, btSocket);
            receiver.start();
        } else {
            LogUtils.i("蓝牙已连接，不需要再次操作");
        }
        return true;
    }

    /**
     * Tears down only when connected with a receiver; clearing mDeviceInfo and deviceInfoData
     * makes the next getDeviceInfo() query the device again. btSocket keeps its old reference, so
     * btState is what blocks further commands. Returns true in every case, even after an
     * exception.
     */
    public boolean unregisterBlueCard() {
        try {
            LogUtils.i("断开蓝牙连接");
            if (btState == BT_CONNECTED && receiver != null) {
                btState = BT_UNCONNECT;
                receiver.closeSocket();
                receiver = null;
                mDeviceInfo = null;
                deviceInfoData = null;
            } else {
                LogUtils.w("蓝牙未处于连接状态");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 注册
     *
     * @param address
     * @return
     */
    public boolean registerBlueCard(String address) {
        // Returns false when the adapter is missing or off, when the device is null, when bonding
        // fails or is not yet complete, or when connect() fails.
        boolean flag = false;
        this.address = address;
        LogUtils.i("blueaddress ＝  " + address, 100);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            //device表示远程设备
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (device == null) {
                LogUtils.i("device ＝ null ", 100);
                return false;
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                LogUtils.i("设备已绑定", 100);
                flag = connect(device);
            } else {
                try {
                    LogUtils.i("设备未绑定", 100);
                    // createBond is called through reflection and the bond state is checked
                    // straight after, so a bond that completes later leaves this call returning
                    // false and it must be repeated.
                    Method m = BluetoothDevice.class.getMethod("createBond");
                    m.invoke(device);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("createBond " + e.getMessage());
                    return flag;
                }
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    flag = connect(device);
                } else {
                    LogUtils.e("device.getBondState()!=BOUNDED ");
                }
            }
        } else {
            LogUtils.i("adapter ＝ null ", 100);
            return false;
        }
        return flag;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // The cached object is returned without a query when data is already present, a read is in
        // progress or the link is down; in the last two cases it is a fresh default if nothing was
        // cached.
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo((byte) 1);
        }
        if (deviceInfoData != null) {
            return mDeviceInfo;
        }
        if (readFlag) {
            // 正在读卡
            return mDeviceInfo;
        }
        if (btState != BT_CONNECTED || btSocket == null) {
            // 蓝牙通道未连接
            return mDeviceInfo;
        }
        // readFlag marks the reader busy during the query, so checkSignalIntensity() returns 102
        // and a nested getDeviceInfo() returns early.
        readFlag = true;

        byte[] cmd = getCommandA(cmd_read_dinfo);
        receiver.write(cmd);

        launchLatch();
        parseDeviceInfo(deviceInfoData);
        readFlag = false;
        return mDeviceInfo;
    }

    @Override
    public int readSimICCID(byte[] simId) {
        // Both SIM calls refuse while the link is down, returning -1 or false, before the
        // superclass logic runs.
        if (btState != BT_CONNECTED || btSocket == null) {
            LogUtils.e(btState + "socket=null is" + (btSocket == null));
            return -1;
        }
        return super.readSimICCID(simId);
    }

    @Override
    public boolean writeSimCard(String simId, String simData) {
        if (btState != BT_CONNECTED || btSocket == null) {

            LogUtils.e(btState + "socket=null is" + (btSocket == null));
            return false;
        }
        return super.writeSimCard(simId, simData);
    }

    /**
     * A nonzero value from checkReadClientStatus() passes through unchanged; otherwise 186 means
     * not connected, 187 means no socket, and 0 means connectServer() was called.
     */
    private int sendStartMessage() {
        int status = checkReadClientStatus();
        if (status == 0) {
            if (btState != BT_CONNECTED) {
                status = 186;
            } else if (btSocket == null) {
                status = 187;
            } else {
                awaitingReply = false;
                this.connectServer();
            }
        }
        return status;
    }

    /**
     * 读卡
     */
    public void readCard(int timeout) {
        // The timer starts before the send, and any nonzero status is reported through
        // readResult() at once.
        launchTimer(timeout);
        int status = sendStartMessage();
        if (status != 0) {
            readResult(status, null);
        }
    }

}
