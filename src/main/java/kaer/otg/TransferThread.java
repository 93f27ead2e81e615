/*
 * Owns the USB link for KTotgCardReader: the constructor opens the device, run reads 64-byte
 * packets into a DataTransfer buffer, and dispatch rebuilds frames made of a 7-byte header plus a
 * padded body. Finished bodies go back to the reader, B-header frames to handleData and A-header
 * frames to parseRecvData followed by countDownLatch. sendData writes commands on the caller's
 * thread and first discards any partial frame. closeDevice nulls the shared connection, which ends
 * this thread's loop and MaintainThread's.
 */
package kaer.otg;

import java.util.Arrays;

import kaer.cardreader.DataTransfer;
import kaer.utils.ByteUtils;
import kaer.utils.LogUtils;

/**
 * 
 *         数据的接收线程
 */
class TransferThread extends Thread {
  private byte[]      readBuffer;  //
  private int         dataLength;  //
  private DataTransfer dataTransfer;
  private                               int header_length           = 7;  //
  /**
   * -1 means the next bytes are a header; otherwise it holds the body length read from that
   * header.
   */
  private                               int expectedLength;  //
  private                               byte[] header                      ; // 帧头

    private final KTotgCardReader reader;

    public TransferThread(KTotgCardReader reader) {
        this.reader=reader;
        // Any earlier connection is closed first; claimInterface with force true detaches a kernel
        // driver, if needed, from the interface at index count-1.
        if (reader.usbConnection != null) {
            reader.usbConnection.close();
        }
        readBuffer = new byte[64];
        reader.usbConnection = reader.usbManager.openDevice(reader.usbDevice);
        if (reader.usbConnection != null) {
            reader.usbConnection.claimInterface(
                    reader.interfaces[reader.usbDevice.getInterfaceCount() - 1], true);
            LogUtils.i(" 设备连接 ");
            resetTransfer();
        } else {
            LogUtils.e("UsbConnection = null ");
        }
    }

    /**
     * 数据的解包 先解析包头，再解析包体
     */
    private synchronized void dispatch() {
        if (expectedLength == -1) {
            if (parseHeader())
                parseBody();
        } else {
            parseBody();
        }
    }

    /**
     * 帧头数据的解析
     */
    private synchronized boolean parseHeader() {
        dataLength = dataTransfer.GetDataLen();
        if (dataLength >= header_length) {
            header = new byte[header_length];
            dataTransfer.ReadMultiData(header, header.length);
            // 包体长度，两个无符号字节
            expectedLength = (header[5] & 0xFF) * 256 + (header[6] & 0xFF);
            if (!Arrays.equals(reader.cmdHeaderB, Arrays.copyOf(header, reader.cmdHeaderB.length))) {
                if (Arrays.equals(reader.cmdHeaderA, Arrays.copyOf(header, reader.cmdHeaderA.length))) {
                    LogUtils.i("A类头 ");
                } else {
                    LogUtils.e("数据有丢失"
                            + ByteUtils.formatData(header));
                    // For an unrecognised header, index 31 gets a callback with four zero bytes
                    // and every other index gets result 63; returning false keeps parseBody from
                    // running.
                    if (reader.index == 31) {
                        reader.handleDataWithCB(new byte[]{0, 0, 0, 0}, null);
                    } else {
                        reader.readResult(63, null);
                    }
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 包体解析
     */
    private synchronized void parseBody() {
        dataLength = dataTransfer.GetDataLen();
        // Frames fill whole 64-byte packets. For example, with a body of 100, (100 + 7) % 64 = 43,
        // so the padding is 21 and the frame totals 128; a frame of exactly 128 has none.
        int padding = (64 - (expectedLength + header_length) % 64) % 64;
        // Waits until the padded body is fully buffered; a body length of 0 never passes this
        // test.
        if (expectedLength > 0
                && dataLength >= padding + expectedLength) {
            byte[] bodyData = new byte[padding + expectedLength];
            dataTransfer.ReadMultiData(bodyData, bodyData.length);
            int packetData_length = expectedLength;
            LogUtils.i("data="
                    + ByteUtils.formatData(Arrays.copyOf(bodyData,
                    packetData_length)));
            // The reset comes before handing off, so any reply to what the handlers send starts
            // against an empty buffer; header still holds this frame's header for the comparisons
            // below, which check only its first 5 bytes.
            resetTransfer();
            if (Arrays.equals(reader.cmdHeaderB,
                    Arrays.copyOf(header, header_length - 2))) {
                reader.handleData(header,
                        Arrays.copyOf(bodyData, packetData_length));
            } else if (Arrays.equals(reader.cmdHeaderA,
                    Arrays.copyOf(header, header_length - 2))) {
                reader.parseRecvData(bodyData, packetData_length);
                reader.countDownLatch();
            }
        }
    }

    /**
     * 设备的关闭
     */
    public void closeDevice() {
        if (reader.usbConnection != null) {
            reader.usbConnection.close();
            LogUtils.e(" 设备断开 ");
            reader.usbConnection = null;
        }
    }

    /**
     * 发送数据
     *
     * @param data
     */
    public void sendData(byte[] data) {
        int result = -3;
        resetTransfer();
        // Makes up to 50 attempts with a 10-second timeout each and stops at the first positive
        // byte count; the result is only logged.
        for (int i = 0; i < 50; i++) {
            result = reader.usbConnection.bulkTransfer(reader.outEndpoint, data, data.length, 10000);
            if (result <= 0) {
                continue;
            } else {
                break;
            }
        }
        LogUtils.i("  Otg发送数据: " + result + "    /////"
                + ByteUtils.formatData(data));
    }

    /**
     * 解析完成一组数据后重置
     */
    public void resetTransfer() {
        expectedLength = -1;
        // A fresh DataTransfer drops any bytes still buffered.
        dataTransfer = new DataTransfer(128);
    }

    @Override
    public void run() {
        while (reader.usbConnection != null) {
            try {
                // A 3-second timeout returns a nonpositive count, so the loop rechecks
                // usbConnection regularly; an exception unregisters the reader, which closes the
                // connection.
                int result = reader.usbConnection.bulkTransfer(reader.inEndpoint, readBuffer,
                        64, 3000);
                if (result > 0) {
                    dataTransfer.AddData(readBuffer, result);
                    dispatch();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("otg run exe " + e.getStackTrace()[0].toString());
                reader.unregisterOtgCard();
            }
        }

    }

}
