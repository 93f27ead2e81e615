/*
 * Runs a periodic check: the constructor starts its own thread, named after the manager and daemon
 * only when the manager is, which waits intervalMillis (60000 ms, one minute) between calls to
 * manager.check().
 */
package app.processor;

public final class MonitorTask implements Runnable {
    private boolean closed;

    private int intervalMillis = 60000;
    private Thread thread;

    private ProcessorManager manager;

    MonitorTask(ProcessorManager processorManager) {
        this.manager = processorManager;
        this.closed = false;
        this.thread = new Thread(this);
        this.thread.setDaemon(processorManager.isDaemon());
        this.thread.setName(processorManager.getName() + "-Monitor");
        this.thread.start();
    }

    @Override
    public final void run() {
        while (true) {
            try {
                synchronized (this) {
                    wait(this.intervalMillis);
                }
                this.manager.check();
            } catch (Throwable th) {
                // Any failure, including Errors, is logged and the loop goes on, so one bad check
                // does not end monitoring.
                ProcessorManager.log.error("Unexpected exception", th);
            }
        }
    }
}
