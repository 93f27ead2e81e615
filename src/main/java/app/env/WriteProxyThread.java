package app.env;

import android.util.Log;

import java.io.IOException;

import apdu.Packet;

final class WriteProxyThread extends Thread {
    private Transport owner;

    public WriteProxyThread(Transport owner) {
        this.owner = owner;
        this.setName("Reader-Write-Proxy");
        this.setDaemon(true);
    }

    @Override
    public final void run() {
        try {
            while (true) {
                Packet packetToWrite;
                Object synchronizedBlock = this.owner.queueLock;
                synchronized (synchronizedBlock) {
                    // Waits in 100 ms slices until a packet is queued, then takes the oldest.
                    while (this.owner.queue.size() == 0) {
                        synchronizedBlock.wait(100L);
                    }
                    packetToWrite = (Packet) this.owner.queue.remove(0);
                }
                // The write happens outside queueLock so callers can queue packets meanwhile. A
                // null packet or missing channel skips the write but still wakes the reader.
                if (packetToWrite != null && this.owner.channel != null) {
                    this.owner.channel.write(packetToWrite);
                }
                // readLock wakes ReadProxyThread to read the reply. queueLock wakes anyone waiting
                // on the queue.
                synchronizedBlock = this.owner.readLock;
                synchronized (synchronizedBlock) {
                    this.owner.readLock.notifyAll();
                }
                synchronizedBlock = this.owner.queueLock;
                synchronized (synchronizedBlock) {
                    this.owner.queueLock.notifyAll();
                }
            }
        }
        catch (InterruptedException e) {
            Log.e(this.owner.tag, "", e);
            AppLog.log(e.getMessage());
        }
        catch (IOException e) {
            Log.e(this.owner.tag, "", e);
            AppLog.log(e.getMessage());
        }
    }
}
