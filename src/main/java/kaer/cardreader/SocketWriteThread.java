/*
 * Drains owner.sendQueue onto the socket's output stream in a loop that ends only when
 * owner.socketConnected turns false. Packets leave oldest first, because each pass removes index 0
 * until the queue is empty. cancel closes the stream from another thread.
 */
package kaer.cardreader;

import java.io.BufferedOutputStream;
import java.io.IOException;

import kaer.utils.LogUtils;

/**
 * Sends queued packets in order while socketConnected, flushing after each. A failed write is
 * logged and that packet is lost. Between drains the thread sleeps 10 ms.
 */
public class SocketWriteThread extends Thread {
    private BufferedOutputStream output;
    final KTCardReader owner;

    public SocketWriteThread(KTCardReader reader) {
        owner = reader;
        try {
            this.output = new BufferedOutputStream(reader.socket.getOutputStream());
        } catch (IOException e) {
            this.output = null;
            e.printStackTrace();
        }

    }

    public void cancel() {
        try {
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        super.run();

        while (owner.socketConnected) {
            if (owner.sendQueue != null) {
                while (!owner.sendQueue.isEmpty()) {
                    // The queue holds untyped entries, so anything other than a byte[] fails this
                    // cast.
                    byte[] buffArr = (byte[]) owner.sendQueue.remove(0);

                    try {
                        this.output.write(buffArr, 0, buffArr.length);
                        // Each packet is flushed on its own, so nothing waits in the buffer for
                        // the next packet.
                        this.output.flush();
                    } catch (IOException e) {
                        LogUtils.e("writeThread IOException e " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                try {
                    // An interrupt here is only logged; the loop keeps going until socketConnected
                    // is false.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    LogUtils.e("thread was interrupted during sleep or wait" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
