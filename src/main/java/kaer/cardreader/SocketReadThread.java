/*
 * Turns the socket's byte stream into whole frames for the KTCardReader owner. The loop runs while
 * owner.socketConnected is set; once input is available it reads a 3-byte header, then the rest of
 * the packet, and passes the full frame to owner.unpackMsg. A decoded frame goes to
 * handleServerMessage as text. A stream failure ends the thread after reporting code 3 through
 * readResult. cancel closes the stream from another thread.
 */
package kaer.cardreader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import kaer.utils.ByteUtils;
import kaer.utils.LogUtils;

/**
 * Reads server frames while socketConnected. ByteUtils.getInt2 of header bytes 1..2, plus 2, is
 * the whole packet length. For example, a value of 10 gives a 12-byte packet, 9 bytes after the
 * header.
 */
public class SocketReadThread extends Thread {
    private DataInputStream input;
    /**
     * Byte 0 travels only as part of the frame; bytes 1 and 2 hold the length.
     */
    private int headerLength = 3;
    final KTCardReader owner;

    public SocketReadThread(KTCardReader reader) {
        owner = reader;
        try {
            this.input = new DataInputStream(new BufferedInputStream(reader.socket.getInputStream()));
        } catch (IOException e) {
            this.input = null;
            e.printStackTrace();
        }

    }

    private void readFully(byte[] b, int off, int len) throws IOException {
        this.input.readFully(b, off, len);
    }

    public void cancel() {
        try {
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        super.run();

        try {
            while (owner.socketConnected) {
                // available() only decides when reading starts; readFully then blocks until the
                // whole header has arrived.
                if (this.input.available() > 0) {
                    //解析数据
                    byte[] header = new byte[this.headerLength];
                    this.readFully(header, 0, header.length);

                    // With bytes 1..2 of 0x01 0x02 this is 258 + 2 = 260, so 257 bytes follow the
                    // header.
                    int packetLength = ByteUtils.getInt2(Arrays.copyOfRange(header, 1, 3)) + 2;
                    // A length below the header size ends the loop with error 3.
                    if (packetLength < this.headerLength) {
                        throw new IOException("invalid packet length " + packetLength);
                    }
                    byte[] data = new byte[packetLength];
                    // The header is copied in so that unpackMsg sees the whole frame, not just the
                    // body.
                    System.arraycopy(header, 0, data, 0, header.length);
                    this.readFully(data, 3, data.length - 3);
                    byte[] result = owner.unpackMsg(data);
                    LogUtils.i("data  " + ByteUtils.formatData(data));
                    if (result != null) {
                        // new String decodes with the platform default charset.
                        owner.handleServerMessage(new String(result));
                    } else {
                        // A frame that fails to unpack counts as a failed status, so the read
                        // retries.
                        owner.readResult(0, owner.emptyResult);
                    }
                }
            }

        } catch (IOException e) {
            LogUtils.e("socket 连接中断:" + e.toString());
            // Closing the socket also lands here. returnResult drops the code 3 if the read has
            // already finished.
            owner.readResult(3, null);
        }
    }
}
