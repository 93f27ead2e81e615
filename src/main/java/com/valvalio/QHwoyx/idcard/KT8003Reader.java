/*
 * Adapts a Bluetooth card reader client to the IdCardReader contract, reading a SIM ICCID and
 * writing an IMSI together with a message-centre number. The constructor builds the client and
 * points it at the configured server, and init then stores the device address that connect passes
 * on. Each public operation builds a fresh ReadResult and connects on demand when isConnected
 * reports no link; the ICCID and write paths disconnect when they finish. The inherited
 * readIdCard, writeImsi and writSmsc only return code 9 with a message naming the method to call
 * instead.
 */
package com.valvalio.QHwoyx.idcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.StringUtils;

import java.util.Map;

import kaer.bluetooth.KTbluetoothCardReader;

public class KT8003Reader extends IdCardReader {

    private final String TAG = "KT8003Reader";
    private Context mContext;
    private Handler mHandler;
    private KTbluetoothCardReader mClient;
    /**
     * Bluetooth address taken from init; it stays null until init receives a map with an "address"
     * entry, and connect passes it on as it is.
     */
    private String mac;

    public KT8003Reader(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        mClient = new KTbluetoothCardReader(mHandler, mContext);

        // The server is set once here, before any connect or read is issued. It is a setting
        // (default preferences "kt8003_server_host" / "kt8003_server_port").
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String host = sp.getString("kt8003_server_host", "203.0.113.10");
        int port = sp.getInt("kt8003_server_port", Constants.KT8003_READER_PORT);
        // The same host and port are passed for both server pairs the client accepts.
        mClient.setTheServer(host, port, host, port);
    }

    @Override
    public void init(Map<String, Object> params) {
        if (params != null) {
            mac = (String) params.get("address");
        }
    }

    @Override
    public boolean connect() {
        // Starts true, so a client whose Bluetooth state is not 0 counts as connected without
        // registering again.
        boolean bRet = true;
        try {
            if (mClient.getBtState() == 0) {
                bRet = mClient.registerBlueCard(mac);

                // give the reader time to finish pairing
                Thread.sleep(2000);
            }
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, becomes a false result instead of
            // propagating.
            bRet = false;
            Log.i(TAG, "Connect device error");
        }
        return bRet;
    }

    @Override
    public boolean isConnected() {
        boolean bret = false;
        // Only -1 from checkLCDStatus means not connected; every other value counts as a link.
        if (mClient.checkLCDStatus() != -1) {
            bret = true;
        } else {
            bret = false;
        }
        return bret;
    }

    @Override
    public void disconnect() {
        // Unregistering happens only when isConnected reports a link, so a second disconnect, or
        // one before any connect, does nothing.
        boolean isconnect = isConnected();
        if (isconnect) {
            mClient.unregisterBlueCard();
        }
    }

    @Override
    public ReadResult readIdCard() {
        ReadResult result = new ReadResult();
        result.resultCode = 9;
        result.resultMsg = "该接口已经作废，请调用readIdCardKT8003";
        return result;
    }

    public ReadResult readIdCardKT8003() {
        ReadResult result = new ReadResult();

        // The result starts as success, and only the connection failure below overrides it;
        // readCard's outcome never changes it.
        result.resultCode = 0;
        result.resultMsg = "成功";

        boolean isconnect = this.isConnected();
        if (!isconnect) {//没有连接蓝牙 则连接蓝牙
            isconnect = this.connect();

        }
        if (isconnect) {//已经连接蓝牙
            // No card data is put into result here, so the returned code only reflects whether a
            // link was made.
            mClient.readCard(15);
        } else {
            result.resultCode = 999;
            result.resultMsg = "无法连接到蓝牙：请确认读卡器设备和手机的蓝牙是否打开，如果已经打开请把手机靠近读卡器重新进行读卡！";
        }

        return result;

    }

    @Override
    public ReadResult readIccid() {
        ReadResult result = new ReadResult();

        result.resultCode = 0;
        result.resultMsg = "成功";

        boolean isconnect = this.isConnected();
        if (!isconnect) {//没有连接蓝牙 则连接蓝牙
            isconnect = this.connect();
        }

        if (isconnect) {//已经连接蓝牙
            // A 20-byte buffer for readSimICCID; the loop below stops at its end or at the first
            // zero byte.
            byte[] iccid = new byte[20];
            int ret = mClient.readSimICCID(iccid);
            // Both 0 and 1 are taken as a successful read.
            if (ret == 0 || ret == 1) {
                StringBuffer sb = new StringBuffer();
                // If the first byte is zero the loop never runs, so result.result stays null while
                // the code stays 0.
                for (int i = 0; i < iccid.length && iccid[i] != 0; i++) {
                    // Each byte becomes a digit by subtracting '0' (byte 56, '8', appends "8"). The
                    // zero padding after a shorter ICCID ends it.
                    sb.append((iccid[i] - '0'));
                    result.result = sb.toString();
                    result.resultCode = 0;
                }


            } else {
                result.resultCode = 999;
                result.resultMsg = "读卡器读取卡号失败";
            }
            // The link is closed after the read whether it worked or not, so the next call
            // connects again.
            if (this.isConnected()) {
                this.disconnect();
            }
        } else {
            result.resultCode = 999;
            result.resultMsg = "无法连接到蓝牙：请确认读卡器设备和手机的蓝牙是否打开，如果已经打开请把手机靠近读卡器重新进行读卡！";
        }
        return result;
    }

    @Override
    public ReadResult writeImsi(String[] imsi) {
        ReadResult result = new ReadResult();
        result.resultCode = 9;
        result.resultMsg = "该接口已经作废，请调用writeImsiSmscKT8003";
        return result;
    }

    @Override
    public ReadResult writSmsc(String msgNumber, byte index) {
        ReadResult result = new ReadResult();
        result.resultCode = 9;
        result.resultMsg = "该接口已经作废，请调用writeImsiSmscKT8003";
        return result;
    }

    public ReadResult writeImsiSmscKT8003(String imsi, String smsNo) {

        ReadResult result = new ReadResult();

        result.resultCode = 0;
        result.resultMsg = "成功";


        // Checks run before any Bluetooth work: a null IMSI, or one that is not exactly 15
        // characters, returns code 9 at once.
        if (imsi == null || imsi.length() != 15) {
            result.resultCode = 9;
            result.resultMsg = "请输入正确的imsi";
            return result;
        }

        // A number that StringUtils.isEmpty rejects also returns code 9 without connecting.
        if (StringUtils.isEmpty(smsNo)) {
            result.resultCode = 9;
            result.resultMsg = "请输入短信中心通知号码";
            return result;
        }

        // As in the read methods, the reader is connected first.
        if (!isConnected()) {
            // The result of connect is ignored and writeSimCard still runs, so a failed link shows
            // up only through writeSimCard's return value.
            connect();
        }
        boolean bret = mClient.writeSimCard(imsi, smsNo);
        if (bret) {
            result.resultCode = 0;
            result.resultMsg = "写入imsi、短信中心号码成功";
        } else {
            result.resultCode = 9;
            result.resultMsg = "写入imsi、短信中心号码失败";
        }
        // The link is closed after the write whatever its outcome.
        if (isConnected()) {
            disconnect();
        }
        return result;
    }

}
