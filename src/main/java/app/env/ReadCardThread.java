/*
 * Runs one readCard for readCardTimeout, stores the code in result[0], reports the net delay, then
 * notifies lock to end the caller's wait. A caller that has already timed out never sees this
 * result.
 */
package app.env;

final class ReadCardThread extends Thread {
    private final Object lock;
    private final int[] result;
    private BluetoothReader owner;

    ReadCardThread(final BluetoothReader owner, final int[] result, final Object lock) {
        super();
        this.owner = owner;
        this.result = result;
        this.lock = lock;
    }

    @Override
    public final void run() {
        this.result[0] = this.owner.readCard();
        if (this.owner.idListener != null) {
            this.owner.idListener.onNetDelayChange(this.owner.netDelay);
        }
        try {
            synchronized (this.lock) {
                this.lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
