/*
 * Runs readResponse on the owning Transport each time readLock is notified, which WriteProxyThread
 * does after every write. The loop continues until the thread is interrupted.
 */
package app.env;

import android.util.Log;

final class ReadProxyThread extends Thread {
    private Transport owner;

    public ReadProxyThread(Transport owner) {
        this.owner = owner;
        this.setName("Reader-Read-Proxy");
        this.setDaemon(true);
    }

    @Override
    public final void run() {
        try {
            while (true) {
                synchronized (this.owner.readLock) {
                    this.owner.readLock.wait();
                }
                this.owner.readResponse();
            }
        } catch (InterruptedException e) {
            Log.e(this.owner.tag, "", e);
            AppLog.log(e.getMessage());
        }
    }
}
