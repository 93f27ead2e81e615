/*
 * Base for the reader classes: holds the transport helper, the Handler for status messages and the
 * info read from the device, and builds command frames with one shared GuardMessage. getInfo must
 * run after helper.connect and before anything that uses deviceId, the versions or ip1.
 * startDevice and stopDevice bracket a read session by sending the same command with parameter
 * byte 1 or 0. Failures are reported by filling strErrorMsg and posting MESSAGE_CONNECT_FAILED.
 */
package com.mellemex.cloud.common.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellemex.cloud.common.ByteUtil;
import com.mellemex.cloud.common.QueryUtil;
import com.mellemex.cloud.common.buffer.GuardBuffer;
import com.mellemex.cloud.common.entity.GuardMessage;
import com.mellemex.cloud.common.helper.IHelper;

public class IReader {
    private String TAG = "IReader";
    public static final int MESSAGE_CONNECT_FAILED = 10;  //连接失败
    /**
     * Public and written from worker threads; subclasses use it as the run flag of their read
     * loop.
     */
    public boolean isConnected = false;
    public String strErrorMsg = null;

    protected IHelper helper;
    protected Context mContext;
    protected Handler mHandler;
    /**
     * Reused for every command, so fields set by one call persist into the next; each method here
     * sets Cmd and Len itself.
     */
    protected GuardMessage guardMessage;

    protected String deviceId;
    protected String ip1, ip2;
    protected String deviceVersion;
    protected String moduleVersion;



    public IReader(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        guardMessage = new GuardMessage();
    }

    protected void connectfailed() {
        // A message set earlier is kept; otherwise the helper's error text is used, so helper must
        // be non-null here.
        if (strErrorMsg == null) strErrorMsg = helper.getError();
        helper.disconnect();
        mHandler.sendEmptyMessage(MESSAGE_CONNECT_FAILED);
    }

    /**
     * 获取设备硬件信息
     */
    protected boolean getInfo() {
        boolean bResult = false;

        guardMessage.Cmd = (byte) 0xC2;
        guardMessage.Len = (byte) 0xF;
        byte[] psamCmd = guardMessage.toBytes();
        helper.write(psamCmd, 0, psamCmd.length);

        byte[] readBuf = new byte[1024];
        GuardBuffer guardBufferUtil = new GuardBuffer();
        GuardMessage guardMsg = null;
        // Up to 10 reads; each empty read sleeps 100 ms, so a silent device fails after about one
        // second. Partial data accumulates in guardBufferUtil until a full frame appears.
        for (int times = 0; times < 10; times++) {
            int size = helper.read(readBuf);
            if (size > 0) {
                guardBufferUtil.write(readBuf, size);
                byte[] rsp = guardBufferUtil.read();
                if (rsp == null) continue;
                // Only a 111-byte response is accepted; any other complete frame fails at once.
                if (rsp.length == 111) {
                    guardMsg = new GuardMessage(rsp);

                    // The reader version comes from 14 parameter bytes at offset 1, the device ID
                    // from 26 bytes at offset 70 with all spaces removed.
                    byte[] readerversion = ByteUtil.subBytes(guardMsg.Parameter, 1, 14);
                    byte[] txt = ByteUtil.subBytes(guardMsg.Parameter, 70, 26);
                    deviceId = ByteUtil.toString(txt, 0, txt.length).replace(" ", "");
                    Log.e(TAG, "设备ID：" + deviceId);

                    // device and module versions both come from the reader version string
                    String[] rvs = ByteUtil.toString(readerversion, 0, readerversion.length).split(" ");
                    // The version string is split on spaces; fields 1 and 2 give the device
                    // version, fields 4 and 5 the module version, with one leading zero dropped
                    // from the first part and the second parsed as an integer, so "03" and "07"
                    // give "3.7".
                    deviceVersion = (rvs[1].startsWith("0") ? rvs[1].substring(1) : rvs[1]) + "." + Integer.parseInt(rvs[2]);
                    moduleVersion = (rvs[4].startsWith("0") ? rvs[4].substring(1) : rvs[4]) + "." + Integer.parseInt(rvs[5]);
                    Log.e(TAG, "固件版本：" + deviceVersion);

                    // 设备管理服务器是设置项（默认首选项 mellemex_login_host / mellemex_login_port）
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // Host and port come from default shared preferences with built-in defaults;
                    // the port goes into QueryUtil's static field and applies to every later
                    // query.
                    ip1 = pref.getString("mellemex_login_host", "203.0.113.27");
                    QueryUtil.port = pref.getInt("mellemex_login_port", 8001);

                    Log.e(TAG, "设备管理服务器地址：" + ip1 + ";" + ip2);

                    bResult = true;
                    break;
                } else return false;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        strErrorMsg = "获取设备信息失败";
        return bResult;
    }

    /**
     * 开始操作
     */
    protected void startDevice() {
        guardMessage.Cmd = (byte) 0x02;
        guardMessage.Len = (byte) 0xF;
        // Parameter byte 0 is 1 here and 0 in stopDevice; the frames are otherwise the same.
        guardMessage.Parameter[0] = (byte) 0x01;
        byte[] start = guardMessage.toBytes();
        helper.write(start, 0, start.length);
    }

    /**
     * 结束操作
     */
    protected void stopDevice() {
        guardMessage.Cmd = (byte) 0x02;
        guardMessage.Len = (byte) 0xF;
        guardMessage.Parameter[0] = (byte) 0x00;
        byte[] stop = guardMessage.toBytes();
        helper.write(stop, 0, stop.length);
    }

    /**
     * 更新设备ID
     */
    protected void UpdateDeviceId(String strMac, String strID) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Writes only when nothing is stored under strMac, so the first ID saved for a key is
        // never overwritten; commit writes synchronously.
        if (pref.getString(strMac, null) == null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(strMac, strID);
            editor.commit();
            Log.e(TAG, "更新设备ID：" + strMac + "-" + strID);
        }
    }
}
