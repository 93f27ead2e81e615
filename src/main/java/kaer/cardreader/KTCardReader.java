/*
 * Runs one ID-card read as a relay between a local card reader and a remote server, and also reads
 * and writes a SIM card's ICCID, IMSI and SMSC through the same reader. connectServer opens a
 * socket, first to the main address and then to the backup. connectSocket starts the read thread
 * and the write handler and asks the server for a device token. The token reply leads to a SAMV
 * bind, and a successful bind starts a read cycle: reader replies reach handleDataWithCB or
 * onPostExecute and go to the server as Base64 JSON, while server frames reach handleCardData and
 * go to the reader through the subclass's doInBackground. readFlag marks a read or SIM operation
 * in progress and lets returnResult report to mHandler once, while msgStage tracks the connection
 * phase used to pack and unpack messages.
 */
package kaer.cardreader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kaer.bluetooth.KTbluetoothCardReader;
import kaer.nfc.KTnfCardReader;
import kaer.otg.KTotgCardReader;
import kaer.utils.Base64;
import kaer.utils.ByteUtils;
import kaer.utils.CardCode;
import kaer.utils.CommonUtil;
import kaer.utils.IdCardUtils;
import kaer.utils.LogUtils;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

import union.IdcardpackInterface.IdcardMsg;

/**
 * Implements the connect callback, so ConnectThread hands back either a connected socket or null
 * for a failed attempt.
 */
public abstract class KTCardReader implements ConnectThread.OnConnectSocketListener {
    /**
     * Position in the SAMV read sequence; handleDataWithCB uses it as the JSON key for each reader
     * reply and to decide when to send pre-read data, skip ahead or stop.
     */
    public int index;
    protected String serverAddress;
    protected String serverSndAddress;
    protected int serverPort;
    protected int serverSndPort;
    /**
     * True while a fixed read started by a server command is running; while set, further header-B
     * commands from the server are not forwarded and error retries are deferred through retError.
     */
    protected boolean flag;
    /**
     * Set when an error status arrives during a fixed read; the cycle restarts once flag drops in
     * handleDataWithCB or when the server sends PREREAD.
     */
    protected boolean retError;
    /**
     * Set by connectServer and by the SIM operations until their result is in; returnResult clears
     * it, so a second result for the same read is dropped, and SIM operations refuse to start
     * while it is set.
     */
    public boolean readFlag;
    boolean socketConnected;
    Socket socket;
    private HandlerThread handlerThread;
    protected Context context = null;
    protected Handler mHandler = null;
    public final int Disconnect = 0;
    public final int Connecting = 1;
    public final int Connected = 2;
    /**
     * Reader replies of the current batch, keyed by index; sent as a PREREAD message and replaced
     * at each batch boundary.
     */
    private JSONObject cardDataJson;
    /**
     * First batch of replies (up to index 4), kept so a retry can resend it to the server instead
     * of reading those entries again; beginRead clears it for each bind.
     */
    private JSONObject preReadData;
    /**
     * Error statuses seen in this read: 0 selects a fresh fixed read, a higher count resumes with
     * the SAMV read, and once it reaches 3 the next error is returned.
     */
    private int retryCount;
    private String deviceToken;
    private String deviceMac;
    private String deviceId;
    /**
     * Server-assigned id from the bind reply; 0 means unbound, and returnResult sends an unbind
     * only when it is nonzero.
     */
    private long samvId;
    private byte[] packBuffer = new byte[2048];
    private byte[] unpackBuffer = new byte[4096];
    final Object lock = new Object();
    protected int STATE;
    private SocketReadThread socketReadThread;
    private SocketWriteThread socketWriteThread;
    protected Handler writeHandler;
    BufferedOutputStream socketOutput;
    ArrayList sendQueue;
    /**
     * 2 while waiting for the reply to cmdStartRead and 3 during SAMV reading; any value other
     * than 1 or 2 takes the SAMV branch in handleDataWithCB.
     */
    private int stage;
    protected String[] nCmdArr = new String[]{"AKQAAAJgEQ==", "gLAAAFA=", "gLAAUFA=", "gLAAoDY=", "AKQAAAJgEg==", "gLAAAFA=", "gLAAUFA=", "gLAAoFA=", "gLAA8BA=", "AKQAAAJgEw==", "gLAAAFA=", "gLAAUFA=", "gLAAoFA=", "gLAA8FA=", "gLABQFA=", "gLABkFA=", "gLAB4FA=", "gLACMFA=", "gLACgFA=", "gLAC0FA=", "gLADIFA=", "gLADcFA=", "gLADwEA=", "AKQAAAJgIQ==", "gLAAAFA=", " gLAAUFA=", "gLAAoFA=", "gLAA8FA=", "gLABQFA=", "gLABkFA=", "gLAB4FA=", "gLACMFA=", "gLACgFA=", "gLAC0FA=", "gLADIFA=", "gLADcFA=", "gLADwEA="};
    protected byte[] deviceInfoData = null;
    private long startTime;
    private int progress;
    private int bytesRead;
    Runnable timeoutTask;
    Runnable connectTimeoutTask;
    /**
     * Phase passed to IdcardMsg when packing and unpacking: 1 after the socket connects, 2 once a
     * device token arrives, 3 while closing.
     */
    private int msgStage;
    protected DeviceInfo mDeviceInfo;
    /**
     * Reply data expected at index 7; a mismatch there resends the reply to the server and also
     * ends the fixed read.
     */
    protected final byte[] cmd_correct = new byte[]{-112, 0, 0};
    public final byte[] cmdHeaderA = new byte[]{-86, -86, -86, -106, 105};
    public final byte[] cmdHeaderB = new byte[]{-86, -86, -86, 90, -91};
    private byte[] cmdSamSelect = new byte[]{-86, -86, -86, -106, 105, 0, 3, 48, 16, 35};
    private byte[] errorResult = new byte[]{0, 0, -110};
    byte[] emptyResult = new byte[]{0, 0, -109};
    private byte[] cmdReaderReset = new byte[]{5, 0, 0};
    private byte[] cmdStartRead = new byte[]{29, 0, 0, 0, 0, 0, 8, 1, 8};
    protected byte[] cmd_open = new byte[]{0, -92, 0, 0, 2, 96, 2};
    private byte readCodeA = -120;
    private byte readCodeB = -124;
    private byte readCodeC = -126;
    private KTCardReader readerInstance;
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss:SSS", Locale.CHINA);
    /**
     * Latch a SIM operation waits on; volatile so that countDownLatch, called from another thread,
     * sees the latch set most recently.
     */
    private volatile CountDownLatch latch;
    private byte[] iccidData;
    private byte[] imsi = null;
    /**
     * 1 after a success status, otherwise the status byte; writeSimCard sets both to 0 before
     * sending, so a reply that never comes counts as failure.
     */
    private int imsiWriteResult = 65535;
    private int smsWriteResult = 65535;
    private byte[] cmdReadIccid = new byte[]{8, 1, 3};
    private byte[] cmdReadImsi = new byte[]{8, 97, 3};
    private byte[] cmdWriteImsi = new byte[]{8, 98};
    private byte[] cmdWriteSmsc = new byte[]{8, 99};
    protected byte[] cmd_read_dinfo = new byte[]{9, 1};
    /**
     * Marks that the backup address is being or has been tried, so a second failed connection ends
     * the read with code 1 instead of retrying again.
     */
    private boolean backupServerTried;
    /**
     * Payload of the last server frame handled; an identical repeat is ignored until
     * startReadCycle clears it.
     */
    private byte[] lastData;

    /**
     * Stores the handler that receives progress and result messages; the version call only writes
     * to the log.
     */
    protected KTCardReader(Handler handler, Context context) {
        this.context = context;
        this.mHandler = handler;
        getVersionInfo();
    }

    /**
     * Ends the server session: enters the closing stage, sends a PONG, shuts input and output,
     * stops the read and write threads, closes the stream and the socket, then quits the write
     * looper so no posted sends run afterwards.
     */
    private void closeSocket() {
        msgStage = 3;
        try {
            this.sendPong();
            // Sends are posted to the write thread, so this pause gives the PONG a chance to run
            // before the output is shut.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            socketConnected = false;
            if (this.socket != null) {
                try {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    if (socketReadThread != null) {
                        LogUtils.w("socket.close");
                        socketReadThread.cancel();
                        socketReadThread = null;
                    }
                    if (socketWriteThread != null) {
                        socketWriteThread.cancel();
                        socketWriteThread = null;
                    }
                    if (socketOutput != null) {
                        socketOutput.close();
                        socketOutput = null;
                    }
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket = null;
            }
        }
        //退出 HandlerThread 的关键步骤。
        handlerThread.getLooper().quit();
        handlerThread = null;
    }

    private void reportProgress(int progress) {
        this.sendProgress(progress);
    }

    /**
     * Reports the end of a read at most once per readFlag cycle: it unbinds the SAMV if bound,
     * lets the subclass release the reader, posts a message whose what is the converted code, arg1
     * the raw code and obj the card or null, then cancels the timeout.
     */
    private void returnResult(int resultCode, IdentityCardZ idCard) {
        LogUtils.i("returnData " + this.readFlag);
        if (this.readFlag) {
            this.readFlag = false;
            //服务器关联的samv绑定取消
            this.unbindOnFinish(idCard);
            this.finishBackround();
            LogUtils.i("运行结果返回码：" + CardCode.errorCodeDescription(CardCode.convertErrorcode(resultCode)) + "////" + CardCode.errorCodeDescription(resultCode));
            this.mHandler.obtainMessage(CardCode.convertErrorcode(resultCode), resultCode, 0, idCard).sendToTarget();
            this.cancelTimer();
        }
    }

    private void sendUnbindSam(long samvId) {
        try {
            JSONObject envelope = this.newMsgEnvelope();
            JSONObject msg = new JSONObject();
            msg.put("type", "UNBINDSAMV");
            msg.put("samvID", samvId);
            envelope.put("msg", msg);
            this.sendJson(envelope);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the text's bytes in the platform default charset and posts them to writeHandler, which
     * exists only after connectSocket succeeds. If packing fails, errorResult goes to readResult;
     * its third byte -110 is not the -112 success status, so the failure counts as a retry.
     */
    private void sendPacket(String msg) {
        byte[] data = this.packMsg(msg.getBytes());
        if (data != null) {
            LogUtils.i("send data ");
            this.writeHandler.post(new SendDataRunnable(this, data));
            LogUtils.i("send data over");
        } else {
            LogUtils.e("packMsg return -1");
            this.readResult(0, this.errorResult);
        }

    }

    private void finishWithCard(IdentityCardZ card) {
        returnResult(0, card);
    }

    private void sendJson(JSONObject jObj) {
        this.sendPacket(jObj.toString());
    }

    /**
     * Frames data with IdcardMsg for the current msgStage; len starts as the capacity of
     * packBuffer (2048) and comes back as the written length. The bytes are copied out because
     * packBuffer is reused by the next call. Returns null on any nonzero result.
     */
    private byte[] packMsg(byte[] data) {
        short[] len = new short[]{2048};
        int ret = IdcardMsg.packMsg(data, (short) data.length, this.packBuffer, len, msgStage);
        byte[] result = null;
        if (ret == 0) {
            result = new byte[len[0]];
            System.arraycopy(this.packBuffer, 0, result, 0, len[0]);
        } else {
            LogUtils.e("packMsg ret" + ret);
        }

        return result;
    }

    private void sendStartMessage() {
        this.mHandler.obtainMessage(65537).sendToTarget();
    }

    /**
     * Emits one message per percentage point and only moves forward, capped at 100. Example:
     * progress 10 and percent 13 post 11, 12 and 13, then progress becomes 13; a later call with
     * 12 posts nothing.
     */
    private synchronized void sendProgress(int percent) {
        if (this.progress < percent && percent <= 100) {
            int reported = this.progress;

            for (int step = this.progress; step < percent; ++step) {
                ++reported;
                this.mHandler.obtainMessage(65538, reported, 0).sendToTarget();
            }

            this.progress = percent;
        }

    }

    /**
     * Wraps one Base64 reader reply as a KDIRDP message to the bound SAMV.
     */
    private void sendReadData(String base64Data) {
        try {
            JSONObject envelope = this.newMsgEnvelope();
            JSONObject msg = new JSONObject();
            msg.put("type", "KDIRDP");
            msg.put("samvID", this.samvId);
            msg.put("data", base64Data);
            envelope.put("msg", msg);
            this.sendJson(envelope);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void unbindOnFinish(IdentityCardZ idCard) {
        if (this.samvId != 0L) {
            //绑定后，结束
            sendUnbindSam(samvId);
        }
    }

    /**
     * Reverse of packMsg into the 4096-byte unpackBuffer, using the same msgStage; len starts at 0
     * and is filled with the output length. Returns null when IdcardMsg reports an error.
     */
    byte[] unpackMsg(byte[] data) {
        short[] len = new short[1];
        int ret = IdcardMsg.unpackMsg(data, (short) data.length, this.unpackBuffer, len, msgStage);
        byte[] result = null;
        if (ret == 0) {
            result = new byte[len[0]];
            System.arraycopy(this.unpackBuffer, 0, result, 0, len[0]);
        } else {
            LogUtils.e("unpackMsg ret" + ret);
        }

        return result;
    }
    /**
     * Loads IdcardMsg's parameters from mDeviceInfo; any failure is only logged, so the token
     * request is still sent.
     */
    private void setDeviceInfo() {
        LogUtils.i("setDeviceInfo start");

        try {
            //系统类型
            IdcardMsg.setParamSerType((byte) 1);
            //协议版本号
            IdcardMsg.setParamProVersion((byte) 1);
            IdcardMsg.setParamTurnCode_Mid((byte) 0);
            IdcardMsg.setParamCode(this.mDeviceInfo.factoryNo);
            IdcardMsg.setParamReadType(this.mDeviceInfo.useFlg);
            // Device ID and IMEI both receive the same 8-byte packing of the 16-byte id.
            IdcardMsg.setDeciceID(this.toBcd8(this.mDeviceInfo.id));
            IdcardMsg.setIMEI(this.toBcd8(this.mDeviceInfo.id));
            IdcardMsg.setBusiNo(this.buildBusiNo());
        } catch (Exception e) {
            LogUtils.e("setDeviceInfo fail " + e.getMessage());
        }

        LogUtils.i("setDeviceInfo over");
    }

    /**
     * Dispatches on the server's "cmd". The usual order is RESP_GETSAMVSERVER (token, then bind),
     * a BINDSAMV reply (start reading), KDIRDP frames during the read, and an UNBINDSAMV reply
     * that closes the socket. A message that is not valid JSON or lacks "cmd" is logged and
     * dropped.
     */
    void handleServerMessage(String msg) throws IOException {
        try {
            JSONObject json = new JSONObject(msg);
            String cmd = json.getString("cmd");
            JSONObject jsonObject;
            if ("SEND_MESSAGE".equals(cmd)) {
                jsonObject = json.getJSONObject("msg");
                String msg1 = CommonUtil.GetJsonStringValue(jsonObject, "type");
                if ("KDIRDP".equals(msg1)) {
                    msg1 = CommonUtil.GetJsonStringValue(jsonObject, "data");
                    if (!TextUtils.isEmpty(msg1)) {
                        this.handleCardData(Base64.decode(msg1));
                    } else {
                        LogUtils.e("KDIPDP command data is empty");
                        this.readResult(0x21, null);
                    }
                } else if ("BINDSAMV".equals(msg1)) {
                    //samv绑定返回
                    this.samvId = CommonUtil.GetJsonLongValue(jsonObject, "samvID", 0L);
                    // A nonzero id resets the per-bind counters before the first cycle; 0 means
                    // the bind failed, and the server's resultCode, defaulting to 105, ends the
                    // read.
                    if (this.samvId != 0L) {//绑定成功，samvId不会为0
                        this.beginRead();
                        this.startReadCycle();
                    } else {
                        this.readResult(CommonUtil.GetJsonIntValue(json, "resultCode", 105), null);
                    }
                } else if ("UNBINDSAMV".equals(msg1)) {
                    this.samvId = 0L;
                    this.closeSocket();
                } else if ("PREREAD".equals(msg1) && !this.flag && this.retError) {
                    this.startReadCycle();
                }
            } else if ("PING".equals(cmd)) {
                this.sendPong();
            } else if ("RESP_GETSAMVSERVER".equals(cmd)) {
                this.deviceToken = CommonUtil.GetJsonStringValue(json, "deviceToken");
                this.deviceMac = CommonUtil.GetJsonStringValue(json, "deviceMac");
                if (!TextUtils.isEmpty(this.deviceToken)) {
                    // The stage is raised before bindSam so that the bind request is already
                    // packed in stage 2.
                    msgStage = 2;
                    this.bindSam();
                } else {
                    this.readResult(CommonUtil.GetJsonIntValue(json, "resultCode", 105), null);
                }
            } else if ("RESP_READRESULT".equals(cmd)) {
                // Dropping the token and MAC means a later envelope is addressed without a token
                // until a new one arrives.
                this.deviceToken = null;
                this.deviceMac = null;
            } else if ("RESP_MESSAGE".equals(cmd)) {
                ;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Folds 16 bytes into 8 with result[i] = id[2i+1]*16 + id[2i]; for example values 1 and 2 at
     * positions 0 and 1 give 0x21. The id needs at least 16 bytes.
     */
    private byte[] toBcd8(byte[] id) {
        byte[] result = new byte[8];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (byte) (id[2 * i + 1] * 16 + id[2 * i]);
        }

        return result;
    }
    /**
     * Parses a server frame: a 5-byte header, a 2-byte big-endian payload length and the payload,
     * whose last byte is a checksum. Header B carries a command for the reader and header A the
     * final card data. Synchronized with the other reply handlers so the shared read state is
     * changed by one thread at a time.
     */
    private synchronized void handleCardData(byte[] data) {
        if (data == null || data.length < 7) {
            LogUtils.e("card data too short");
            return;
        }
        // Example: a 12-byte frame with bytes 5 and 6 equal to 0 and 5 gives payload bytes 7 to
        // 11; a length under 3 or past the end of the frame is rejected.
        int payloadLength = (data[5] & 0xFF) * 256 + (data[6] & 0xFF);
        if (payloadLength < 3 || payloadLength > data.length - 7) {
            LogUtils.e("card data length invalid " + payloadLength);
            return;
        }
        byte[] payload = Arrays.copyOfRange(data, 7, 7 + payloadLength);
        // Repeated frames are ignored by comparing payloads, so a resent command does not restart
        // a fixed read.
        if (!Arrays.equals(this.lastData, payload)) {
            this.lastData = payload;
            byte[] header = Arrays.copyOfRange(data, 0, 5);
            if (Arrays.equals(header, cmdHeaderB)) {
                // 去掉末尾校验码
                byte[] command = new byte[payload.length - 1];
                System.arraycopy(payload, 0, command, 0, command.length);
                LogUtils.i("读卡指令 " + ByteUtils.formatData(command));
                // 判断是否为固定读取
                if (!this.flag) {
                    byte fd = command[1];
                    // A command whose second byte is readCodeA or readCodeC starts a fixed read
                    // and is forwarded; any other command is dropped here.
                    if (this.readCodeA == fd || this.readCodeC == fd) {
                        LogUtils.i("固定读取开始  " + ByteUtils.formatData(command));
                        this.startTime = System.currentTimeMillis();
                        this.flag = true;
                        dispatchCommand(command);
                    }
                }
            } else if (Arrays.equals(header, cmdHeaderA)) {
                //最终结果的数据包
                readResult(0, payload);
            }
        }
    }

    /**
     * Eight bytes: year as two big-endian bytes, then the month counted from 1, day, hour, minute,
     * second and millisecond; the byte cast keeps only the low 8 bits, so milliseconds above 255
     * wrap.
     */
    public byte[] getTimeStamp() {
        byte[] result = new byte[8];
        Calendar c = Calendar.getInstance();
        byte[] temp = this.getBytes(c.get(Calendar.YEAR));
        result[0] = temp[0];
        result[1] = temp[1];

        result[2] = (byte) (c.get(Calendar.MONTH) + 1);
        result[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        result[4] = (byte) c.get(Calendar.HOUR_OF_DAY);
        result[5] = (byte) c.get(Calendar.MINUTE);
        result[6] = (byte) c.get(Calendar.SECOND);
        result[7] = (byte) c.get(Calendar.MILLISECOND);
        return result;
    }

    /**
     * Layout: byte 0 is 8, the device id starts at byte 1 (16 bytes fit in bytes 1 to 16), and the
     * timestamp fills bytes 17 to 24.
     */
    private byte[] buildBusiNo() {
        byte[] busiNo = new byte[25];
        busiNo[0] = 8;
        System.arraycopy(this.mDeviceInfo.id, 0, busiNo, 1, this.mDeviceInfo.id.length);
        byte[] timeStamp = this.getTimeStamp();
        System.arraycopy(timeStamp, 0, busiNo, 17, timeStamp.length);
        return busiNo;
    }

    /**
     * A bare PONG at the top level, not inside a SEND_MESSAGE envelope.
     */
    private void sendPong() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "PONG");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendJson(json);
    }

    /**
     * NFC readers get the command as it is; every other reader gets it wrapped in a header-B frame
     * by getCommandB.
     */
    private void dispatchCommand(byte[] cmd) {
        if (this.readerInstance instanceof KTnfCardReader) {
            LogUtils.i("KTnfCardReader");
            this.doInBackground(cmd);
        } else {
            LogUtils.i("KTnfCardReader else");
            this.doInBackground(this.getCommandB(cmd));
        }

    }

    /**
     * Addresses a message to the device token from RESP_GETSAMVSERVER, sent from the id set in
     * clientGetTerminalID.
     */
    private JSONObject newMsgEnvelope() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cmd", "SEND_MESSAGE");
        json.put("to", this.deviceToken);
        json.put("from", this.deviceId);
        return json;
    }

    /**
     * Progress from bytes counted against 2115; for example 423 bytes gives 20 percent.
     */
    private synchronized void addBytesRead(byte[] data) {
        if (data != null) {
            this.bytesRead += data.length;
            this.sendProgress(this.bytesRead * 100 / 2115);
        }

    }
    /**
     * The user name ends in the time of day as HHmmssSSS, so 09:05:03.007 gives the suffix
     * 090503007.
     */
    private void bindSam() {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSSS");

        try {
            JSONObject envelope = this.newMsgEnvelope();
            JSONObject msg = new JSONObject();
            msg.put("type", "BINDSAMV");
            msg.put("userName", "SYNC_UNICOM_" + sdf.format(new Date()));
            envelope.put("msg", msg);
            this.sendJson(envelope);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the start message (65537) and resets the per-bind state, so progress and retries begin
     * at zero and no earlier batch is reused.
     */
    private void beginRead() {
        this.sendStartMessage();
        this.progress = 0;
        this.retryCount = 0;
        //保存的读取的SAM信息
        this.preReadData = null;
    }

    public static VersionInfo getVersionInfo() {
        VersionInfo version = new VersionInfo();

        version.setVersionName("4.13.28");
        version.setVersionCode(13);
        LogUtils.i(version.toString() + "finalVersion " + "20");
        return version;
    }

    /**
     * 清空上次数据 null
     */
    private void clearLastData() {
        this.lastData = null;
    }

    /**
     * Takes a reader reply from the subclass, counts it toward progress and forwards it to the
     * server; a null reply is only logged.
     */
    protected synchronized void onPostExecute(byte[] result) {
        if (result == null) {
            LogUtils.w("读写result为空");
        } else {
            this.addBytesRead(result);
            this.sendMsg(result);
        }
    }

    /**
     * 处理读卡结果
     * @param resultCode
     * @param idCard
     */
    public void readResult(int resultCode, byte[] idCard) {
        // A nonzero code ends the read at once. With code 0, byte 2 of the data is the status and
        // -112 means success: the data is parsed, progress is completed to 100 and the card is
        // returned. With code 0 and null data nothing happens. Error statuses retry: counts 0, 1
        // and 2 start another cycle, or defer it during a fixed read, and the fourth error returns
        // that status byte as the code.
        if (resultCode != 0) {
            LogUtils.e("返回原因 " + CardCode.errorCodeDescription(resultCode));
            returnResult(resultCode, null);
        } else if (idCard != null) {
            if (idCard[2] != -112) {
                LogUtils.e("错误码" + ByteUtils.formatData(idCard));
                if (this.retryCount < 3) {
                    //重试3次
                    ++this.retryCount;
                    if (!this.flag) {
                        this.startReadCycle();
                    } else {
                        this.retError = true;
                    }
                } else {
                    returnResult(idCard[2], null);
                }
            } else {
                LogUtils.i("读取成功");
                IdentityCardZ info = IdCardUtils.getIdentityCardZ(idCard);
                if (this.progress != 100) {
                    this.sendProgress(100);
                }
                this.finishWithCard(info);
            }
        }
    }

    /**
     * Low 16 bits, big-endian; for example 300 gives {1, 44}.
     */
    public byte[] getBytes(int number) {
        return new byte[]{(byte) (number >> 8 & 255), (byte) (number & 255)};
    }

    /**
     * Builds header A, two length bytes counting the command plus the checksum, the command, then
     * the XOR of every byte after the header. Example: command {5, 0, 0} gives the header, 0, 4,
     * 5, 0, 0, and checksum 0^4^5^0^0 = 1.
     */
    protected synchronized byte[] getCommandA(byte[] command) {
        byte crc = 0;
        ByteArrayBuffer buffer = new ByteArrayBuffer(10);
        buffer.append(this.cmdHeaderA, 0, this.cmdHeaderA.length);
        byte[] b = this.getBytes(command.length + 1);
        buffer.append(b, 0, b.length);
        buffer.append(command, 0, command.length);
        byte[] packdata = buffer.toByteArray();

        for (int i = 5; i < packdata.length; ++i) {
            crc ^= packdata[i];
        }

        ByteArrayBuffer buffer2 = new ByteArrayBuffer(packdata.length + 1);
        buffer2.append(packdata, 0, packdata.length);
        buffer2.append(crc);
        return buffer2.toByteArray();
    }

    /**
     * Same layout as getCommandA but with header B; handleData and handleCardData strip that
     * trailing checksum on the way back.
     */
    protected synchronized byte[] getCommandB(byte[] command) {
        byte crc = 0;
        ByteArrayBuffer buffer = new ByteArrayBuffer(10);
        buffer.append(this.cmdHeaderB, 0, this.cmdHeaderB.length);
        byte[] b = this.getBytes(command.length + 1);
        buffer.append(b, 0, b.length);
        buffer.append(command, 0, command.length);
        byte[] packdata = buffer.toByteArray();

        for (int i = 5; i < packdata.length; ++i) {
            crc ^= packdata[i];
        }

        ByteArrayBuffer buffer2 = new ByteArrayBuffer(packdata.length + 1);
        buffer2.append(packdata, 0, packdata.length);
        buffer2.append(crc);
        return buffer2.toByteArray();
    }
    /**
     * 208 while a read or SIM operation holds readFlag, otherwise 0.
     */
    protected int checkReadClientStatus() {
        return this.readFlag ? 208 : 0;
    }

    public abstract DeviceInfo getDeviceInfo();

    public int getConnect() {
        return this.STATE;
    }

    /**
     * Opens the session after the socket connects. If no DeviceInfo exists, it creates one typed 1
     * for Bluetooth, 3 for OTG and 2 otherwise. It then loads the IdcardMsg parameters and sends
     * SEND_GETSAMVSERVER; the reply arrives as RESP_GETSAMVSERVER.
     */
    protected void clientGetTerminalID() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "SEND_GETSAMVSERVER");
            json.put("transNum", 0x04BC);
            if (this.mDeviceInfo == null) {
                this.mDeviceInfo = new DeviceInfo(this.readerInstance instanceof KTbluetoothCardReader ? (byte) 0x01 : (this.readerInstance instanceof KTotgCardReader ? (byte) 0x03 : (byte) 0x02));
            }
            this.deviceId = new String(this.mDeviceInfo.id);
            LogUtils.i("设备id " + this.deviceId);
            this.setDeviceInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendJson(json);
    }

    /**
     * Adds the type and the current samvID to the given object itself, so cardDataJson or
     * preReadData carry these keys afterwards; a resend of preReadData overwrites them with the
     * current id.
     */
    protected void clientPreRead(JSONObject json) {
        try {
            JSONObject envelope = this.newMsgEnvelope();
            json.put("type", "PREREAD");
            json.put("samvID", this.samvId);
            envelope.put("msg", json);
            this.sendJson(envelope);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 连接服务器，主地址未配置时使用备用地址
     */
    protected void connectServer() {
        // Sets readFlag first, so this attempt's result is reported, and cancels threads left from
        // an earlier session. Without a main address or port it goes straight to the backup,
        // marking it as tried, and with neither it ends with code 7.
        LogUtils.init(this.context);

        this.readFlag = true;
        socketConnected = false;
        if (socketReadThread != null) {
            LogUtils.w("read Thread didn't close");
            socketReadThread.cancel();
            socketReadThread = null;
        }
        if (socketWriteThread != null) {
            LogUtils.w("write Thread didn't close");
            socketWriteThread.cancel();
            socketWriteThread = null;
        }
        if (TextUtils.isEmpty(this.serverAddress) || this.serverPort == 0) {
            LogUtils.i("server undefined " + this.serverAddress + "/" + this.serverPort, 100);

            if (!TextUtils.isEmpty(this.serverSndAddress) && this.serverSndPort != 0) {
                this.backupServerTried = true;
                LogUtils.i("socket.connect() snd", 100);
                (new ConnectThread(this, this.serverSndAddress, this.serverSndPort)).start();
            } else {
                LogUtils.i("serverSnd undefined " + this.serverSndAddress + "/" + this.serverSndPort, 100);
                this.readResult(7, null);
            }
        } else {
            (new ConnectThread(this, this.serverAddress, this.serverPort)).start();
            LogUtils.i("socket.connect()", 100);
        }
    }

    /**
     * A socket starts the write looper, the read thread and stage 1, then requests the token. A
     * null socket tries the backup once; if the backup has already been tried, the read ends with
     * code 1.
     */
    @Override
    public void connectSocket(Socket socket) {
        if (socket != null) {
            this.backupServerTried = false;
            LogUtils.w("服务器已连接", 100);
            //由于HandlerThread在Thread基础上加入了消息循环，所以我们可以通过Looper和Handler进行调度任务。通过sendMessage和runnable进行耗时操作的调度，将这些耗时操作放在子线程中。
            handlerThread = new HandlerThread("read_card");
            handlerThread.start();
            this.writeHandler = new Handler(this.handlerThread.getLooper());
            this.socket = socket;
            this.socketConnected = true;
            this.sendQueue = new ArrayList();
            //socket读
            this.socketReadThread = new SocketReadThread(this);
            this.socketReadThread.start();
            this.msgStage = 1;
            this.clientGetTerminalID();
        } else if (!this.backupServerTried) { //主地址连接失败，尝试备用地址
            LogUtils.i("尝试第二次连接");
            this.backupServerTried = !this.backupServerTried;
            if (!TextUtils.isEmpty(this.serverSndAddress) && this.serverSndPort != 0) {
                (new ConnectThread(this, this.serverSndAddress, this.serverSndPort)).start();
            } else {
                LogUtils.e("备用ip或端口为空" + this.serverSndAddress + "/" + this.serverSndPort);
                this.readResult(7, null);
            }
        } else {
            LogUtils.e("连接服务器两次失败", 100);
            this.backupServerTried = false;
            //连接服务器失败
            this.readResult(1, null);
        }
    }

    /**
     * Releases a SIM operation waiting in launchLatch; with no latch pending it does nothing.
     */
    public void countDownLatch() {
        // Cleared before the release, so a latch the woken caller makes next is not cleared too.
        CountDownLatch waiting = this.latch;
        if (waiting != null) {
            this.latch = null;
            waiting.countDown();
        }

    }

    /**
     * Subclasses send the given bytes to their reader; frames built here arrive either raw or
     * wrapped with header A or B.
     */
    protected abstract void doInBackground(byte[] data);
    /**
     * Called by returnResult before the result is posted, so the subclass can stop its reader
     * work.
     */
    protected abstract void finishBackround();

    protected void launchLatch() {
        this.launchLatch(5);
    }

    /**
     * Blocks the calling thread until countDownLatch runs or waitSec passes, without telling
     * which; callers then check the result fields.
     */
    protected void launchLatch(int waitSec) {
        this.latch = new CountDownLatch(1);

        try {
            this.latch.await(waitSec, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts ReadFailRunnable on mHandler after the given number of seconds; returnResult removes
     * it through cancelTimer.
     */
    protected void launchTimer(int time) {
        this.timeoutTask = new ReadFailRunnable(this);
        this.mHandler.postDelayed(this.timeoutTask, time * 1000);
    }
    protected void cancelTimer() {
        if (this.timeoutTask != null) {
            this.mHandler.removeCallbacks(this.timeoutTask);
        }

    }

    /**
     * Splits text of the form type_version_id. The id is left-padded with zeros and cut to its
     * last 16 characters, so "ab_1.0_1234" gives id 0000000000001234. It needs at least three
     * parts and an existing mDeviceInfo.
     */
    protected void parseDeviceInfo(byte[] data) {
        if (data != null) {
            LogUtils.i("设备信息 " + new String(data));
            String[] parts = new String(data).split("_");
            this.mDeviceInfo.deviceType = parts[0];
            this.mDeviceInfo.softVersion = this.mDeviceInfo.hardwareVersion = parts[1];
            StringBuilder builder = new StringBuilder("0000000000000000");
            builder.append(parts[2]);
            // 设备号取末尾16位，不足补0
            this.mDeviceInfo.id = ByteUtils.getBytes(builder.substring(builder.length() - 16, builder.length()), "UTF-8");
        }
    }

    /**
     * Sorts a SIM or device reply by its first two bytes, with status -112 in byte 2 meaning
     * success. The ICCID check comes before the checks on byte 1 alone. Stored values leave out
     * the three leading bytes and the last byte.
     */
    public void parseRecvData(byte[] data, int len) {
        //Sim卡ICCID
        if (Arrays.equals(Arrays.copyOf(this.cmdReadIccid, 2), Arrays.copyOf(data, 2))) {
            if (data[2] == -112) {
                this.iccidData = Arrays.copyOfRange(data, 3, len - 1);
            } else {
                this.iccidData = new byte[]{data[2]};
            }
        }
        //SIM卡IMSI
        else if (data[1] == 97) {
            if (data[2] == -112) {
                LogUtils.i("读IMSI成功", 100);
                this.imsi = new byte[len - 4];
                System.arraycopy(data, 3, this.imsi, 0, len - 4);
            } else {
                this.imsi = null;
            }
        }
        //SIM卡返回写imsi状态
        else if (data[1] == 98) {
            LogUtils.i("写imsi 返回" + ByteUtils.formatData(data));
            if (data[2] == -112) {
                this.imsiWriteResult = 1;
            } else {
                this.imsiWriteResult = data[2];
            }
        }
        //写SIM卡返回 smsc(短信服务中心码，短信的发和收都要经过smsc)状态
        else if (data[1] == 99) {
            LogUtils.i("写smsC 返回" + ByteUtils.formatData(data));
            if (data[2] == -112) {
                this.smsWriteResult = 1;
            } else {
                this.smsWriteResult = data[2];
            }
        }
        //设备信息
        else if (Arrays.equals(this.cmd_read_dinfo, Arrays.copyOf(data, 2))) {
            if (data[2] == -112) {
                this.deviceInfoData = new byte[len - 4];
                System.arraycopy(data, 3, this.deviceInfoData, 0, this.deviceInfoData.length);
            } else {
                this.deviceInfoData = null;
            }
        } else {
            LogUtils.e("错误的回复数据");
        }

    }

    /**
     * Only header-B replies are handled; the header must be at least 5 bytes and the body at least
     * 1 byte, since its last byte is removed as the checksum.
     */
    public synchronized void handleData(byte[] header, byte[] body) {
        byte[] head = new byte[5];
        System.arraycopy(header, 0, head, 0, head.length);
        if (Arrays.equals(this.cmdHeaderB, head)) {
            ByteArrayBuffer buffer = new ByteArrayBuffer(header.length + body.length);
            buffer.append(header, 0, header.length);
            buffer.append(body, 0, body.length);
            // 去掉末尾校验码
            this.handleDataWithCB(buffer.toByteArray(), Arrays.copyOf(body, body.length - 1));
        }
    }

    /**
     * 处理读卡器返回的数据，未处理时返回 -1
     */
    public int handleDataWithCB(byte[] cmd, byte[] data) {
        // Ignored unless a card read holds readFlag and a socket exists, so SIM replies with no
        // socket fall through to the log. A null cmd ends the fixed read. Stage 2 is the
        // card-found reply, which cancels the connect timeout and starts SAMV reading. Otherwise
        // each reply is stored under its index and forwarded or batched.
        int res = -1;
        if (this.readFlag && this.socket != null) {
            if (cmd == null) {
                //出错重连
                this.flag = false;
                if (this.retError) {
                    this.startReadCycle();
                }
            } else if (this.stage == 1) {
                LogUtils.i(ByteUtils.formatData(cmd));
                this.startFixedRead();
                res = 0;
            } else if (this.stage == 2) {
                //cmdStartRead 的返回数据，已找到卡
                if (this.connectTimeoutTask != null) {
                    LogUtils.i("findcard success");
                    this.mHandler.removeCallbacks(this.connectTimeoutTask);
                    this.connectTimeoutTask = null;
                }

                LogUtils.i(ByteUtils.formatData(cmd));
                this.startSamRead();
                res = 0;
            } else {
                //正式读取
                try {
                    LogUtils.i("index=" + this.index + "," + ByteUtils.formatData(cmd));
                    this.cardDataJson.put(this.index + "", Base64.encodeBytes(cmd));
                    // At these indexes the batch goes to the server as PREREAD and a new batch
                    // begins; at 4 the SAM select is also sent and the batch is kept for retries.
                    if (this.index == 4 || this.index == 16 || this.index == 30 || this.index == 44) {
                        //只有在4、16、30、44 发送预读数据给服务器
                        this.clientPreRead(this.cardDataJson);
                        if (this.index == 4) {
                            sendMsg(cmdSamSelect);
                            this.preReadData = cardDataJson;
                        }
                        this.cardDataJson = new JSONObject();
                        //读取指令第几条 索引，读取时长
                        LogUtils.i(this.index + "条读取耗时 " + (System.currentTimeMillis() - startTime));
                    } else if (this.index != 5 && this.index != 6) {
                        if (this.index == 7) {
                            if (!Arrays.equals(this.cmd_correct, data)) {
                                //非正确的返回，就重取
                                this.cardDataJson = new JSONObject();
                                this.sendMsg(cmd);
                            }
                        } else {
                            if (this.index == 31 && Arrays.equals(cmd, new byte[]{0, 0, 0, 0})) {
                                //读取出错，跳过剩余指令
                                this.index = this.nCmdArr.length + 7;
                                LogUtils.e("index 31 读取出错");
                            } else if (this.index == 32) {
                                if (data.length == 83) {
                                    if (Arrays.equals(new byte[]{0, 0, 0, 0, 0}, Arrays.copyOf(data, 5))) {
                                        this.index = this.nCmdArr.length + 7;
                                    }
                                } else {
                                    this.index = this.nCmdArr.length + 7;
                                }
                            }
                        }
                    } else {
                        //返回数据给服务器
                        this.sendMsg(cmd);
                    }

                    ++this.index;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //已读取数据包
                if (data != null) {
                    this.bytesRead += data.length;
                }
                //每跑3个，进度报告
                if (this.index % 3 == 0) {
                    this.reportProgress(this.bytesRead * 100 / 2200);
                }

                // Tests run after the increment: index 7 follows the reply at 6, anything above
                // nCmdArr.length + 7 follows a skip or the last entry, and index 8 with a wrong
                // reply follows a failed check at 7.
                if (this.index == 7 || this.index > this.nCmdArr.length + 7 || this.index == 8 && !Arrays.equals(this.cmd_correct, data)) {
                    //固定读取结束
                    this.flag = false;
                    LogUtils.i("固定读取总耗时 " + (System.currentTimeMillis() - startTime));
                    //出错了，就重头再来
                    if (this.retError) {
                        startReadCycle();
                    }
                }
                // Returns the index just processed.
                res = this.index - 1;
            }
        } else {
            LogUtils.w("operation outtime return");
        }

        return res;
    }

    /**
     * 开始读卡 第一判断 是否是固定读取还是samV读取
     */
    private void startReadCycle() {
        // Resets the per-cycle state, then picks the path: a first attempt begins with a fixed
        // read, and a retry resumes with the SAMV read.
        LogUtils.w("开始读取");
        this.retError = false;
        //重新将flag标志位改成false，表明可以进行读取
        this.flag = false;
        //清空上次数据，以便下次可以读
        this.clearLastData();

        this.bytesRead = 0;
        if (this.retryCount == 0) {
            this.startFixedRead();
        } else {
            startSamRead();
        }

    }

    /**
     * 开始固定读取
     */
    private void startFixedRead() {
        // Non-NFC readers get a timeout task, 1.5 s for Bluetooth and 2.5 s otherwise, which the
        // stage-2 reply cancels; NFC readers get none.
        this.stage = 2;
        if (!(this.readerInstance instanceof KTnfCardReader)) {
            this.connectTimeoutTask = new ReadCancelRunnable(this);
            if (this.readerInstance instanceof KTbluetoothCardReader) {
                this.mHandler.postDelayed(this.connectTimeoutTask, 1500L);
            } else {
                this.mHandler.postDelayed(this.connectTimeoutTask, 2500L);
            }
        }

        //发送读卡指令
        this.dispatchCommand(this.cmdStartRead);
    }

    /**
     * samv读卡
     */
    private void startSamRead() {
        // Without a saved first batch it opens from index 3 with cmd_open. With one, it resends
        // that batch and the SAM select and continues from index 5.
        this.stage = 3;
        this.cardDataJson = new JSONObject();
        this.startTime = System.currentTimeMillis();

        if (this.preReadData == null) {
            this.index = 3;
            this.dispatchCommand(this.cmd_open);
        } else {
            this.index = 5;
            //已保存的SAM信息发给服务器
            this.clientPreRead(this.preReadData);
            this.sendMsg(this.cmdSamSelect);
        }

    }

    /**
     * 发送读卡数据给服务器
     *
     * @param data
     */
    public synchronized void sendMsg(byte[] data) {
        // Sends the raw reply to the server as Base64 inside a KDIRDP message.
        this.sendReadData(Base64.encodeBytes(data));
    }

    /**
     * 读iccid、 imsi
     * 返回 1：IMSI 有效；0：IMSI 全为 0xFF；-1：失败
     */
    protected int readSimICCID(byte[] iccid) {
        // Runs only with no read in progress and a target array, which must hold the whole ICCID.
        // It waits 10 s for the ICCID on OTG readers and 5 s otherwise, and the IMSI wait is 5 s
        // for every reader. It returns 1 when any IMSI byte differs from 0xFF, 0 when all are
        // 0xFF, and -1 when no IMSI came back, including an empty one.
        if (!this.readFlag && iccid != null) {
            this.readFlag = true;
            int waitSec = 5;
            if (this.readerInstance instanceof KTotgCardReader) {
                waitSec = 10;
            }

            int res;
            // An answer not come in time leaves nothing, not the previous read's values.
            this.iccidData = null;
            this.imsi = null;
            byte[] cmd = this.getCommandA(this.cmdReadIccid);
            LogUtils.i("read iccid cmd" + ByteUtils.formatData(cmd));
            this.doInBackground(cmd);

            this.launchLatch(waitSec);

            if (this.iccidData != null) {
                System.arraycopy(this.iccidData, 0, iccid, 0, this.iccidData.length);
                LogUtils.i("read iccid " + ByteUtils.formatData(iccid));
            }

            cmd = this.getCommandA(this.cmdReadImsi);
            LogUtils.i("read imsi cmd" + ByteUtils.formatData(cmd));
            this.doInBackground(cmd);
            this.launchLatch();

            if (this.imsi != null) {
                LogUtils.i("read imsi " + ByteUtils.formatData(this.imsi));
                res = -1;
                // Example: IMSI {-1, 0x21} returns 1 at i = 1; {-1, -1} reaches the last byte and
                // returns 0.
                for (int i = 0; i < this.imsi.length; i++) {
                    if (this.imsi[i] != -1) {
                        res = 1;
                        break;
                    }
                    if (i == this.imsi.length - 1) {
                        res = 0;
                    }
                }
            } else {
                res = -1;
            }
            //读取结束
            this.readFlag = false;
            return res;

        } else {
            LogUtils.e("readFlag is " + this.readFlag + "/////iccid =null is " + iccid);
            return -1;
        }
    }

    /**
     * Needs both numbers and no read in progress. It writes the SMSC first and then the IMSI, each
     * waiting for its reply, and returns true only if both replies had the success status. The
     * IMSI is written even when the SMSC write fails.
     */
    protected boolean writeSimCard(String imsiNum, String smsNumber) {
        boolean res = false;
        if (!TextUtils.isEmpty(imsiNum) && !TextUtils.isEmpty(smsNumber) && !this.readFlag) {
            boolean smsSuccess = false;
            int waitSec = 5;
            if (this.readerInstance instanceof KTotgCardReader) {
                waitSec = 10;
            }

            //写imsi、 smsc
            LogUtils.i("imsi=" + imsiNum + ",smsNo=" + smsNumber);
            this.imsiWriteResult = 0;
            this.smsWriteResult = 0;
            this.readFlag = true;

            byte[] cmd;
            try {
                String smsNo = smsNumber;
                // "+86" is stripped, then a leading "86", and an odd length is padded with 'f';
                // for example "+8612345678901" becomes "12345678901f".
                if (smsNumber.startsWith("+86")) {
                    smsNo = smsNumber.substring(3);
                }

                if (smsNo.startsWith("86")) {
                    smsNo = smsNo.substring(2);
                }

                if (smsNo.length() % 2 != 0) {
                    smsNo = smsNo + "f";
                }

                //写smsc
                LogUtils.i("smsNo=" + smsNo);
                byte[] temp = smsNo.getBytes("UTF-8");
                byte[] nums = new byte[temp.length];

                // Swaps each pair of characters, so "12345678901f" becomes "2143658709f1".
                for (int asciiCodes = 0; asciiCodes < temp.length; asciiCodes += 2) {
                    nums[asciiCodes] = temp[asciiCodes + 1];
                    nums[asciiCodes + 1] = temp[asciiCodes];
                }

                // The packed digits are copied over the template from byte 4 on; the template has
                // room for 9 bytes there.
                byte[] smscBcd = this.BYTE2BCDSMSC(nums);
                byte[] smscData = new byte[]{1, 8, -111, 104, 16, 50, 84, 118, -104, -8, -1, -1, -1};
                System.arraycopy(smscBcd, 0, smscData, 4, smscBcd.length);
                //组合命令
                cmd = new byte[this.cmdWriteSmsc.length + smscData.length];
                System.arraycopy(this.cmdWriteSmsc, 0, cmd, 0, this.cmdWriteSmsc.length);
                System.arraycopy(smscData, 0, cmd, this.cmdWriteSmsc.length, smscData.length);
                cmd = this.getCommandA(cmd);
                LogUtils.i("write smsNo=" + ByteUtils.formatWholeData(cmd));
                this.doInBackground(cmd);

                this.launchLatch();
            } catch (UnsupportedEncodingException e) {
                LogUtils.e("writeimsi error " + e.getMessage());
                e.printStackTrace();
            }

            if (this.smsWriteResult == 1) {
                smsSuccess = true;
            }

            //写imsi
            byte[] imsiBcd = this.BYTE2BCD(imsiNum.getBytes());
            byte[] emptyImsi = new byte[imsiBcd.length];
            byte[] imsiData = new byte[imsiBcd.length + imsiBcd.length];
            System.arraycopy(imsiBcd, 0, imsiData, 0, imsiBcd.length);
            System.arraycopy(imsiBcd, 0, imsiData, imsiBcd.length, imsiBcd.length);
            //组合命令
            byte[] imsiCmd = new byte[this.cmdWriteImsi.length + imsiData.length];
            System.arraycopy(this.cmdWriteImsi, 0, imsiCmd, 0, this.cmdWriteImsi.length);
            System.arraycopy(imsiData, 0, imsiCmd, this.cmdWriteImsi.length, imsiData.length);
            cmd = this.getCommandA(imsiCmd);
            LogUtils.i("write imsi=" + ByteUtils.formatData(cmd));
            this.doInBackground(cmd);

            this.launchLatch(waitSec);

            boolean isSuccess = false;
            if (this.imsiWriteResult == 1) {
                isSuccess = true;
            }

            this.readFlag = false;
            LogUtils.i("write simCard result " + smsSuccess + "////" + isSuccess);
            res = smsSuccess && isSuccess;
        } else {
            LogUtils.e(imsiNum + "////" + smsNumber + "/////" + this.readFlag);
        }

        return res;
    }

    /**
     * Needs at least 15 digits. Before packing it adds the bytes 8, 0, 9 in front, and each pair
     * becomes second*16 + first. Example: "123456789012345" gives 08 19 32 54 76 98 10 32 54.
     */
    protected byte[] BYTE2BCD(byte[] data) {
        byte[] data2 = asci2hex(data);
        byte[] data3 = new byte[18];
        data3[0] = 8;
        data3[1] = 0;
        data3[2] = 9;
        System.arraycopy(data2, 0, data3, 3, 15);
        byte[] rtnStr = new byte[9];

        for (int i = 0; i < rtnStr.length; ++i) {
            rtnStr[i] = (byte) (data3[2 * i + 1] * 16 + data3[2 * i]);
        }

        return rtnStr;
    }

    /**
     * Packs pairs as first*16 + second digit, except at byte 5, which takes 0xF0 plus the second
     * digit. Example: "2143658709f1" gives 21 43 65 87 09 F1.
     */
    protected byte[] BYTE2BCDSMSC(byte[] data) {
        byte[] rtnStr = new byte[data.length / 2];

        for (int i = 0; i < rtnStr.length; ++i) {
            if (i == 5) {
                rtnStr[i] = (byte) (data[2 * i + 1] + 240 - 48);
            } else {
                rtnStr[i] = (byte) ((data[2 * i] - 48) * 16 + data[2 * i + 1] - 48);
            }
        }

        return rtnStr;
    }

    /**
     * Subtracts '0' from each byte, so the digit '7' becomes 7.
     */
    protected byte[] asci2hex(byte[] data) {
        byte[] hex = new byte[data.length];

        for (int i = 0; i < data.length; ++i) {
            hex[i] = (byte) (data[i] - 48);
        }

        return hex;
    }

    /**
     * A main address that is empty or has port 0 makes connectServer use the backup straight away.
     */
    public void setTheServer(String serverAddress, int serverPort, String serverAddressSnd, int serverSndPort) {
        LogUtils.i("setTheServer " + serverAddress + "/" + serverPort + "/" + serverAddressSnd + "/" + serverSndPort, 100);
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.serverSndAddress = serverAddressSnd;
        this.serverSndPort = serverSndPort;
    }

    /**
     * The instance's class selects the NFC, Bluetooth or OTG behaviour; an instance of none of
     * these types is treated as a device of type 2 with header-B framing and a 2.5 s card timeout.
     */
    protected void setReaderInstance(KTCardReader instance) {
        this.readerInstance = instance;
    }
}
