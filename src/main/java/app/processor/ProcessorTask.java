/*
 * Worker that runs one submitted Runnable at a time on its own daemon ProcessorThread. The
 * constructor registers the thread with the manager before starting it; submit() stores a task and
 * wakes the thread, and stop() asks it to end. After a task completes normally the worker hands
 * itself back through manager.finish(). A task that throws makes the worker report taskFailed()
 * and end, and each way out of run() reports threadExited().
 */
package app.processor;

import app.crypto.Encryptor;

public final class ProcessorTask implements Runnable {
    private Runnable pendingTask;
    private Encryptor context = null;
    private boolean stopRequested = false;
    private boolean hasTask = false;
    private ProcessorThread thread;
    private ProcessorManager manager;
    private boolean starting = false;

    ProcessorTask(ProcessorManager processorManager) {
        this.manager = processorManager;
        this.thread = new ProcessorThread(processorManager, this);
        this.thread.setDaemon(true);
        this.thread.setName(processorManager.getName() + "-ProcessorInfo" + processorManager.getSuffix());
        this.thread.setPriority(processorManager.getPriority());
        processorManager.register(this.thread, this);
        this.starting = true;
        this.thread.start();
    }

    public final synchronized void stop() {
        this.stopRequested = true;
        notify();
    }

    /**
     * There is a single slot: a second submit before the thread picks up the first replaces it,
     * and the first task never runs.
     */
    public final synchronized void submit(Runnable runnable) {
        this.pendingTask = runnable;
        this.hasTask = true;
        notify();
    }

    @Override
    public final void run() {
        while (true) {
            boolean hasTask;
            boolean stopRequested;
            try {
                try {
                    synchronized (this) {
                        // The loop guards against spurious wakeups; both flags are copied under
                        // the lock so the rest of the pass works from one consistent view.
                        while (!this.hasTask && !this.stopRequested) {
                            wait();
                        }
                        hasTask = this.hasTask;
                        stopRequested = this.stopRequested;
                    }
                    // A stop request wins over a pending task: when both are set the task is
                    // skipped and the thread exits.
                    if (stopRequested) {
                        if (ProcessorManager.log.isDebugEnabled()) {
                            ProcessorManager.log.debug("Terminate");
                        }
                    } else {
                        try {
                            if (this.starting) {
                                this.starting = false;
                            }
                            if (hasTask) {
                                if (this.pendingTask != null) {
                                    // Runs outside the lock, so submit() and stop() are not
                                    // blocked while a task executes.
                                    this.pendingTask.run();
                                } else if (ProcessorManager.log.isDebugEnabled()) {
                                    ProcessorManager.log.debug("No toRun ???");
                                }
                            }
                        } catch (Throwable th) {
                            ProcessorManager.log.error("Caught exception (" + th + ") executing "
                                    + this.pendingTask + ", terminating thread");
                            // Clearing hasTask keeps the finally block from calling finish(), and
                            // stopRequested makes the loop report threadExited() and return after
                            // this pass.
                            stopRequested = true;
                            hasTask = false;
                            this.manager.taskFailed();
                        } finally {
                            // the task is handed back only when it ended without failure
                            if (hasTask) {
                                this.hasTask = false;
                                this.manager.finish(this);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    ProcessorManager.log.error("Unexpected exception", e);
                    // An interrupt while waiting is logged and the thread goes back to waiting; it
                    // does not stop the worker.
                    continue;
                }
            } catch (Throwable th2) {
                // Any other escaping Throwable still reports the exit before it is rethrown, which
                // ends the thread.
                this.manager.threadExited(Thread.currentThread());
                throw th2;
            }
            if (!stopRequested) {
                continue;
            }
            this.manager.threadExited(Thread.currentThread());
            return;
        }
    }
}
