/*
 * Reads bytes from a connected Bluetooth socket and splits them into reply frames for the card
 * reader. Each frame starts with a 7-byte header whose leading bytes select one of three layouts
 * and give the payload length. run() keeps the header in a field and the length in expectedLength
 * across reads, buffering bytes in a DataTransfer until the whole payload has arrived, then hands
 * it to the reader. write() sends a command after resetting, which drops leftover bytes of an
 * earlier reply, and closeSocket() ends the read loop.
 */
package kaer.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import kaer.cardreader.DataTransfer;
import kaer.utils.ByteUtils;
import kaer.utils.LogUtils;

class BluetoothReceiveThread extends Thread {
    final KTbluetoothCardReader reader;
    private BluetoothSocket socket;
    private DataInputStream input = null;
    private DataOutputStream output = null;
    /** 最大数据长度 */
    private byte[] buffer = new byte[2048];
    private byte[] header;
    private DataTransfer transfer;
    /**
     * -1 means the next buffered bytes are a header; a positive value is the payload length still
     * being waited for.
     */
    private int expectedLength;

    public BluetoothReceiveThread(KTbluetoothCardReader reader,BluetoothSocket socket) {
        super();
        this.reader = reader;
        this.socket = socket;
        try {
            // If the streams cannot be opened they stay null and the error is only logged.
            this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            this.output = new DataOutputStream(socket.getOutputStream());
            reset();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("输入输出流获取失败!");
        }
    }

    /** 清楚缓冲池数据 */
    public void reset() {
        expectedLength = -1;
        // A fresh DataTransfer discards any bytes buffered from a partial frame.
        transfer = new DataTransfer(2048);
    }

    /** 向蓝牙发送数据 */
    public void write(byte[] message) {
        try {
            reset();
            output.write(message);
        } catch (IOException e) {
            e.printStackTrace();
            closeSocket();
        }
    }

    public void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
            // Nulling socket is what ends the loop in run(), once the current read returns.
            socket = null;
        } catch (IOException e) {
            LogUtils.e("socket 关闭失败!" + e.getMessage());
        }
    }

    @Override
    public void run() {
        int count;
        while (socket != null) {
            try {
                // A read returning 0 or -1 adds nothing and the loop simply reads again.
                if ((count = input.read(buffer, 0, buffer.length)) > 0) {
                    //buffer全部放入transfer缓冲池
                    transfer.AddData(buffer, count);

                    // One read may hold several frames or only part of one, so parsing goes on
                    // until the buffer is empty or more bytes are needed.
                    while (transfer.GetDataLen() > 0) {
                        if (expectedLength == -1) {
                            if (transfer.GetDataLen() < 7) {
                                break;//数据少于7个
                            }
                            header = new byte[7];
                            transfer.ReadMultiData(header, header.length);
                            //buffer取header
                            //0xA5,0xA5 开头时, header[4], header[5] 为数据长度
                            if (Arrays.equals(new byte[]{(byte) 0xA5, (byte) 0xA5}, Arrays.copyOf(header, 2))) {
                                // Unsigned big-endian length, e.g. header[4]=0x00 and
                                // header[5]=0x0E give 14.
                                expectedLength = (header[4] & 0xFF) * 256 + (header[5] & 0xFF);
                            }
                            else if (Arrays.equals(reader.cmdHeaderB, Arrays.copyOf(header, 5))) {

                                // Bytes 5 and 6 are combined as signed values, e.g. 0x00 and 0x20
                                // give 32. Only 3 to 84 is accepted; otherwise expectedLength
                                // stays -1 and the next 7 bytes are read as a new header.
                                int len = header[5] * 256 + header[6];
                                if (len >= 3 && len <= 84) {
                                    expectedLength = len;
                                    reader.awaitingReply = true;
                                }

                            }
                            else if (Arrays.equals(reader.cmdHeaderA, Arrays.copyOf(header, 5))) {
                                expectedLength = (header[5] & 0xFF) * 256 + (header[6] & 0xFF);
                            }
                            else {
                                // Unknown header: the reader gets a null callback and parsing
                                // stops for this read with expectedLength still -1, so the next
                                // buffered bytes are taken as a header.
                                reader.handleDataWithCB(null,null);//回调空数据,全部报错
                                LogUtils.e("不支持的数据头" + expectedLength + " " + ByteUtils.formatData(header));
                                break;
                            }
                        } else if (expectedLength > buffer.length) {
                            LogUtils.e("数据长度超出缓冲区 " + expectedLength + " " + ByteUtils.formatData(header));
                            reset();
                            break;
                        } else if (transfer.GetDataLen() < expectedLength) {
                            break;//等到数据够长
                        } else {
                            // A zero length carries no payload: only the header is consumed, and
                            // the remaining bytes wait for the next read.
                            if (expectedLength <= 0) {
                                expectedLength = -1;
                                break;
                            }
                            byte[] rawData = new byte[expectedLength];
                            transfer.ReadMultiData(rawData, expectedLength);

                            if (Arrays.equals(new byte[]{(byte) 0xA5, (byte) 0xA5}, Arrays.copyOf(header, 2))) {
                                if (rawData.length >= 2) {
                                    // The second-to-last payload byte becomes lastValue, e.g.
                                    // rawData[12] for a 14-byte payload; it is a signed byte, so
                                    // the range is -128 to 127.
                                    reader.lastValue = rawData[rawData.length - 2];
                                }
                                long endXinHao = System.currentTimeMillis();
                                // The reply wait is appended to timingLog before countDownLatch(),
                                // so the entry is complete by then.
                                reader.timingLog.append(String.valueOf(endXinHao - reader.signalStartTime) + "毫秒");
                                reader.countDownLatch();
                                reset();
                            } else if (Arrays.equals(reader.cmdHeaderB, Arrays.copyOf(header, 5))) {
                                // This layout neither calls countDownLatch() nor reset(); only
                                // expectedLength is cleared, so bytes after the frame stay
                                // buffered and are parsed next.
                                reader.awaitingReply = false;
                                reader.handleData(header, rawData);
                                expectedLength = -1;
                            } else if (Arrays.equals(reader.cmdHeaderA, Arrays.copyOf(header, 5))) {
                                LogUtils.i("蓝牙回复数据 " + expectedLength + " " + ByteUtils.formatData(rawData));
                                reader.parseRecvData(rawData, expectedLength);
                                reader.countDownLatch();
                                reset();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.e("IOException " + e.getMessage());
                // The failure is handled only while the reader still counts as connected and has a
                // receiver: a card read in progress gets result 187, then the link is torn down.
                // In every case the loop ends.
                if (socket != null && reader.receiver != null && KTbluetoothCardReader.btState == KTbluetoothCardReader.BT_CONNECTED) {
                    LogUtils.e(e.getMessage());
                    if (reader.readFlag) {
                        reader.readResult(187, null);
                    }
                     reader.unregisterBlueCard();
                }
                break;
            }
        }
    }
}
