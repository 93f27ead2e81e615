/*
 * Drains the owning Transport's packet queue one packet at a time. Under queueLock it waits in 100
 * ms steps until the queue has an entry, then removes the first one and writes it to the channel
 * outside the lock. It then wakes the ReadProxyThread through readLock and any thread waiting on
 * queueLock. An interrupt or a write IOException ends the loop.
 */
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
                synchronized (this.owner.queueLock) {
                    while (this.owner.queue.size() == 0) {
                        this.owner.queueLock.wait(100L);
                    }
                    packetToWrite = (Packet) this.owner.queue.remove(0);
                }
                // A null packet or a missing channel skips the write but still wakes the reader.
                if (packetToWrite != null && this.owner.channel != null) {
                    this.owner.channel.write(packetToWrite);
                }
                synchronized (this.owner.readLock) {
                    this.owner.readLock.notifyAll();
                }
                synchronized (this.owner.queueLock) {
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
