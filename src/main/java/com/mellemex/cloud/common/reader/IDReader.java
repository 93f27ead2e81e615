/*
 * Connects to a card reader over Bluetooth, OTG or a serial port, opens a TCP link to a decode
 * server, and relays frames between the two until a decoded identity record comes back. connect
 * does all blocking work on a worker thread: it reads device info through getInfo, refreshes the
 * server list on the public network when the device ID changes, tries the last working server and
 * then each listed one, and on success calls ReadCard. ReadCard resets both frame buffers and
 * starts TcpReadThread, which pumps frames both ways, parses the record into user and reports
 * through the Handler. The helper, sockets, buffers and user are shared instance state, so one
 * session should finish before another connect starts.
 */
package com.mellemex.cloud.common.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mellemex.cloud.common.AnyaData;
import com.mellemex.cloud.common.ByteUtil;
import com.mellemex.cloud.common.Common;
import com.mellemex.cloud.common.IAsiaInfoEncoder;
import com.mellemex.cloud.common.NetUtil;
import com.mellemex.cloud.common.QueryUtil;
import com.mellemex.cloud.common.User;
import com.mellemex.cloud.common.buffer.IDBuffer;
import com.mellemex.cloud.common.entity.Response;
import com.mellemex.cloud.common.entity.Server;
import com.mellemex.cloud.common.enumerate.ConnectType;
import com.mellemex.cloud.common.enumerate.NetType;
import com.mellemex.cloud.common.helper.BTHelper;
import com.mellemex.cloud.common.helper.OTGHelper;
import com.mellemex.cloud.common.helper.SerialPortHelper;
import com.mellemex.handset.Rfid;
import com.ivsign.android.IDCReader.BitmapDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class IDReader extends IReader {
    public final String TAG = "IDReader";
    /**
     * Sent by ReadCard when relaying begins; the completion message carries the parsed User in
     * obj, or null when no record was parsed.
     */
    public static final int MESSAGE_READCARD = 100;
    public static final int MESSAGE_READCARD_COMPLETED = 101;

    //设备读身份证
    private byte[] frame0902 = new byte[]{
            (byte) 0xff, (byte) 0x09, (byte) 0x02, (byte) 0x01, (byte) 0x00,
            (byte) 0x0b, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0x96, (byte) 0x69, (byte) 0x00, (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x41, (byte) 0x45, (byte) 0x9d, (byte) 0xaa};

    //tcp
    private Socket tcpSocket = null;
    /**
     * Set from tcpSocket after a successful connect and used by TcpReadThread for forwarding and
     * receiving.
     */
    private InputStream tcpInputStream = null;
    private OutputStream tcpOutputStream = null;

    //buffers
    private IDBuffer deviceBufferUtil = new IDBuffer();
    /**
     * Each direction gets its own frame reassembler: deviceBufferUtil for bytes from the reader,
     * tcpBufferUtil for bytes from the decode server; ReadCard resets both before every session.
     */
    private IDBuffer tcpBufferUtil = new IDBuffer();

    /**
     * Filled by ParseUser; its date field is the success marker, cleared to null by ReadCard and
     * set once a record is parsed.
     */
    private User user = new User();

    /**
     * Last decode server that accepted a connection; connect tries it first and clears it when
     * that attempt fails.
     */
    private Server mServer = null;

    /**
     * On publicNetwork the server list is fetched from the management server; on privateNetwork it
     * comes only from SetNetType's arguments.
     */
    private NetType mNetType = NetType.publicNetwork;

    /**
     * Device ID the server list was last fetched for; starting empty means the first
     * public-network connect with a nonempty ID fetches.
     */
    private String mDeviceID = "";

    /**
     * Candidate decode servers, tried by connect in list order.
     */
    public List<Server> servers;
    /**
     * Optional; when set, TcpReadThread passes outgoing 0x02 0x07 frames through its encrypt
     * method before forwarding.
     */
    private IAsiaInfoEncoder mAsiaInfoEncoder = null;

    /**
     * @param context 上下文
     * @param handler MESSAGE_CONNECT_FAILED 连接中断
     *                MESSAGE_READCARD 开始读卡
     *                MESSAGE_READCARD_COMPLETED 读卡结束
     */
    public IDReader(Context context, Handler handler) {
        super(context, handler);
        servers = new ArrayList<Server>();
    }

    /**
     * 设置编解密类
     *
     * @param asiainfoEncoder 编解密类
     */
    public void SetEncoder(IAsiaInfoEncoder asiainfoEncoder) {
        mAsiaInfoEncoder = asiainfoEncoder;
    }

    /**
     * 设置网络类型
     *
     * @param netType 网络类型（公用，专用）
     */
    public void SetNetType(NetType netType, Object... objs) {
        mNetType = netType;
        switch (netType) {
            case privateNetwork:  //专用网络
                // Servers are appended, not replaced, so repeated calls accumulate entries; an
                // argument that is not a Server throws ClassCastException.
                for (int i = 0; i < objs.length; i++) servers.add((Server) objs[i]);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces servers with the list returned by QueryUtil.GetDecoderIP for this device ID,
     * firmware version and app version; the list is cleared first, so a null or non-zero-status
     * response leaves it empty.
     */
    private void UpdateDecoderServer() {
        List<Server> multiServers;
        NetUtil.getLocalHostIp();
        servers.clear();
        Response response = null;
        String version = deviceVersion;
        // The value named imsi carries the app's version code from Common.getVerCode.
        String imsi = String.valueOf(Common.getVerCode(mContext));
        response = QueryUtil.GetDecoderIP(new String[]{ip1, ip2}, deviceId, version, imsi);
        if (response != null && response.getStatus() == 0) {
            multiServers = response.getServers();
            for (Server server : multiServers) {
                Log.i(TAG, "server:" + server.getIp());
                servers.add(server);
            }
        }

    }

    /**
     * BLUETOOTH takes objs[0] as a string; SERIALPORT takes objs[0] as a string and objs[1] parsed
     * as an integer, so a non-numeric objs[1] throws on the caller's thread; any other type
     * returns without a message.
     */
    public void connect(ConnectType connectType, Object... objs) {
        strErrorMsg = null;

        switch (connectType) {
            case BLUETOOTH:
                helper = new BTHelper(mContext, objs[0].toString());
                break;
            case OTG:
                helper = new OTGHelper(mContext);
                break;
            case SERIALPORT:
                helper = new SerialPortHelper(mContext, String.valueOf(objs[0]), Integer.valueOf(objs[1].toString()));
                break;
            default:
                return;
        }

        // Device connect, info query, server lookup and socket connects all block, so they run
        // here; every failure path ends in connectfailed, which posts MESSAGE_CONNECT_FAILED.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (helper.connect()) {
                    if (getInfo() == true) {
                        // The list is refreshed only on the public network and only when the
                        // reader reports a different ID than last time, so reconnecting the same
                        // reader reuses the cached list.
                        if (mNetType == NetType.publicNetwork && !mDeviceID.equals(deviceId)) {
                            mDeviceID = deviceId;
                            UpdateDecoderServer();
                        }

                        if (mServer != null) {   //存在上一次连接成功的解码服务器
                            tcpSocket = new Socket();
                            try {
                                // Each socket connect times out after 2000 ms; on failure mServer
                                // is dropped and the loop below tries the whole list, this server
                                // included.
                                tcpSocket.connect(new InetSocketAddress(mServer.getIp(), mServer.getPort()), 2000);
                                tcpInputStream = tcpSocket.getInputStream();
                                tcpOutputStream = tcpSocket.getOutputStream();

                                Log.e(TAG, "解码服务器：" + mServer.getIp() + ":" + mServer.getPort());
                                ReadCard();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                mServer = null;
                            }
                        }
                        for (Server server : servers) {
                            tcpSocket = new Socket();
                            try {
                                tcpSocket.connect(new InetSocketAddress(server.getIp(), server.getPort()), 2000);
                                tcpInputStream = tcpSocket.getInputStream();
                                tcpOutputStream = tcpSocket.getOutputStream();
                                mServer = server;

                                Log.e(TAG, "解码服务器：" + mServer.getIp() + ":" + mServer.getPort());
                                ReadCard();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached only when every candidate failed or the list is empty.
                        strErrorMsg = "连接解码服务器失败";
                        connectfailed();
                    } else connectfailed();
                } else {
                    connectfailed();
                }
            }
        }).start();
    }

    /**
     * Closes the device link first, then the TCP streams and socket; an IOException on one close
     * logs and skips the remaining closes.
     */
    private void disconnect() {
        if (helper != null) {
            helper.disconnect();
        }

        try {
            if (tcpOutputStream != null)
                tcpOutputStream.close();
            if (tcpInputStream != null)
                tcpInputStream.close();
            if (tcpSocket != null) {
                tcpSocket.close();
                tcpSocket = null;
            }
            Log.i(TAG, "连接已断开");
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * 解析BODYDATE
     */
    private void ParseUser(byte[] data) {
        byte[] mmRawBuf = new byte[1295];
        // The payload starts at byte 6 of the frame; copying stops at the frame end, so a short
        // frame leaves the tail of mmRawBuf zero, while a 1301-byte frame fills all 1295 bytes.
        for (int i = 6; i < 1301 && i < data.length; i++) mmRawBuf[i - 6] = data[i];
        // Date is set before any field is read, so the record counts as parsed even if a later
        // field throws; TcpReadThread and the completion message test only this field.
        user.setDate(String.valueOf(new Date().getTime()));
        try {
            byte[] text = new byte[30];
            // Text fields are fixed-width UTF-16LE slices of the payload: name 30 bytes at offset
            // 14, then sex 2, nation 4, birthday 16, address 70, ID 36, issuer 30 and two 16-byte
            // dates, ending at offset 233.
            for (int i = 14; i <= 43; i++) text[i - 14] = mmRawBuf[i];
            user.name = new String(text, "UnicodeLittleUnmarked");

            text = new byte[2];
            for (int i = 44; i <= 45; i++) text[i - 44] = mmRawBuf[i];
            // The sex and nation codes are parsed as integers and used as array indexes; a
            // non-digit or out-of-range code throws, skipping every later text field and jumping
            // to the photo retry.
            user.sex = Integer.parseInt(new String(text, "UnicodeLittleUnmarked"));
            user.sexL = AnyaData.szSex[user.sex];

            text = new byte[4];
            for (int i = 46; i <= 49; i++) text[i - 46] = mmRawBuf[i];
            user.nation = Integer.parseInt(new String(text, "UnicodeLittleUnmarked"));
            user.nationL = AnyaData.szNation[user.nation];

            text = new byte[16];
            for (int i = 50; i <= 65; i++) text[i - 50] = mmRawBuf[i];
            user.brithday = new String(text, "UnicodeLittleUnmarked");

            text = new byte[70];
            for (int i = 66; i <= 135; i++) text[i - 66] = mmRawBuf[i];
            user.address = new String(text, "UnicodeLittleUnmarked");

            text = new byte[36];
            for (int i = 136; i <= 171; i++) text[i - 136] = mmRawBuf[i];
            user.id = new String(text, "UnicodeLittleUnmarked");

            text = new byte[30];
            for (int i = 172; i <= 201; i++) text[i - 172] = mmRawBuf[i];
            user.issue = new String(text, "UnicodeLittleUnmarked");

            text = new byte[16];
            for (int i = 202; i <= 217; i++) text[i - 202] = mmRawBuf[i];
            user.exper = new String(text, "UnicodeLittleUnmarked");

            text = new byte[16];
            for (int i = 218; i <= 233; i++) text[i - 218] = mmRawBuf[i];
            user.exper2 = new String(text, "UnicodeLittleUnmarked");

            // BitmapDecoder gets the whole 1295-byte payload; the result is stored as lossless PNG
            // bytes.
            Bitmap bitmap = BitmapDecoder.getBitmap(mContext, mmRawBuf);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            user.headImg = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the decoder is reinitialised and only the photo is retried; text
            // fields set before the failure remain.
            BitmapDecoder.InitDecoder(mContext);
            try {
                Bitmap bitmap = BitmapDecoder.getBitmap(mContext, mmRawBuf);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                user.headImg = baos.toByteArray();
            } catch (Exception ex) {
                ex.printStackTrace();
                user.headImg = null;
            }
        }

        if (user.headImg != null)
            Log.e(TAG, "-----parse image data success--------");
        else
            Log.e(TAG, "-----parse image data failed--------");

    }

    private void ReadCard() {
        // Clearing user's date makes a session without a parsed record report null; isConnected
        // set to true is what keeps TcpReadThread's loop running.
        strErrorMsg = null;
        mHandler.sendEmptyMessage(MESSAGE_READCARD);
        user.setDate(null);
        deviceBufferUtil.reset();
        tcpBufferUtil.reset();
        isConnected = true;

        new TcpReadThread().start();
    }

    private class TcpReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            byte[] buffer = new byte[2 * 1024];
            byte[] data = null;
            int readLen = 0;
            int tryTime = 0;
            long dstMillis = new Date().getTime();   //获取初始时间
            // The start command goes to the reader once before the loop, and stopDevice sends the
            // matching stop after it.
            startDevice();

            exit:
            while (!isInterrupted() && isConnected) {
                try {
                    long currentMillis = new Date().getTime();
                    // dstMillis is refreshed only when the reader sends data, so 10 s of reader
                    // silence ends the session even while the server is still replying.
                    if (currentMillis - dstMillis > 10000) {   //入参10秒钟没有响应
                        strErrorMsg = "身份证读卡超时无响应";
                        isConnected = false;
                        break;
                    }

                    readLen = helper.read(buffer);
                    if (readLen > 0) {
                        dstMillis = new Date().getTime();   //有数据的时刻刷新时间
                        deviceBufferUtil.write(buffer, readLen);
                        // At most one frame is taken from the device buffer per pass; further
                        // complete frames wait for later passes.
                        data = deviceBufferUtil.read();
                        if (data != null) {
                            // Frames with bytes 1 and 2 equal to 0x02 0x07 have the 8 bytes at
                            // offset 10 recorded as the guid, then go through Rfid.setFEValue or
                            // the encoder with arguments length-7 and 6.
                            if (data[1] == (byte) 0x02 && data[2] == (byte) 0x07) {
                                user.setGuid(ByteUtil.toString(data, 10, 8));
                                if (mAsiaInfoEncoder != null) {
                                    Rfid.setFEValue(data.length - 7, 6, data);
                                    data = mAsiaInfoEncoder.encrypt(data.length - 7, 6, data);
                                } else data = Rfid.setFEValue(data.length - 7, 6, data);
                            }
                            // Every complete device frame is forwarded, transformed or not.
                            tcpOutputStream.write(data, 0, data.length);  //转发给解码服务器
                        }
                    }

                    // Checking available() keeps the server read from blocking, so one thread
                    // alternates between device and server.
                    if (tcpInputStream.available() > 0) {
                        readLen = tcpInputStream.read(buffer);    //解码服务器返回
                        tcpBufferUtil.write(buffer, readLen);
                        while ((data = tcpBufferUtil.read()) != null) {
                            // A frame over 1000 bytes is taken as the decoded record:
                            // Rfid.getFEValue is applied, ParseUser reads it and frame0902 goes to
                            // the reader in its place; shorter server frames go to the reader
                            // unchanged.
                            if (data.length > 1000) {
                                data = Rfid.getFEValue(data.length - 7, 6, data);
                                ParseUser(data);
                                helper.write(frame0902, 0, frame0902.length);
                            } else
                                helper.write(data, 0, data.length);

                            // A frame with bytes 1 and 2 equal to 0x09 0x02 ends the session. With
                            // no parsed record the first two are skipped (tryTime 0 to 1 to 2) and
                            // the third ends it with a decode error; with a record it ends at
                            // once.
                            if (data[1] == (byte) 0x09 && data[2] == (byte) 0x02) {
                                if (user.date == null) {
                                    if (tryTime < 2) {
                                        tryTime++;
                                        continue;
                                    }
                                }
                                if (tryTime >= 2) {
                                    strErrorMsg = "身份证读卡解码失败";
                                }
                                isConnected = false;
                                break exit;
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any device or socket I/O error ends the session; strErrorMsg is not set
                    // here.
                    e.printStackTrace();
                    isConnected = false;
                    break;
                }
            }

            // Cleanup runs on every exit path: stop command, both connections closed, then the
            // completion message, whose obj is null unless ParseUser set a date.
            stopDevice();
            disconnect();

            Message m = new Message();
            m.what = MESSAGE_READCARD_COMPLETED;
            m.obj = user.date == null ? null : user;
            mHandler.sendMessage(m);
            Log.i(TAG, "TcpReadThread closed...");
        }
    }
}
