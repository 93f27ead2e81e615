/*
 * Every change to workers and idle happens under this manager's monitor, and submit, finish and
 * threadExited use wait and notifyAll on it to pass capacity along. register, finish, taskFailed
 * and threadExited are package-level entry points for workers. getName, getSuffix, getPriority and
 * isDaemon supply thread settings.
 */
package app.processor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pool of ProcessorTask workers. submit hands a Runnable to an idle worker, starts a new one while
 * fewer than poolSize are alive, and otherwise waits for one to finish. A worker whose task ran to
 * its end comes back as idle; one whose task threw ends, and its place is free again. The monitor
 * calls check once a minute, which stops the idle workers beyond MAX_SPARE.
 */
public final class ProcessorManager {
    static Log log = LogFactory.getLog(ProcessorManager.class);

    private static final int MAX_SPARE = 4;

    /**
     * Caps the size of the workers map, which counts live threads, idle or busy; lowering it stops
     * no worker, it only makes submit wait.
     */
    private int poolSize = 20;
    private boolean daemon;
    private String name = "Processor";
    private int suffix = 0;

    private final Map<Thread, ProcessorTask> workers = new HashMap<Thread, ProcessorTask>();
    private final LinkedList<ProcessorTask> idle = new LinkedList<ProcessorTask>();
    private MonitorTask monitor;

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public void setDaemon(boolean daemon) {
        this.daemon = daemon;
    }

    boolean isDaemon() {
        return daemon;
    }

    public void setName(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    /**
     * @return the number of the next worker thread's name
     */
    synchronized int getSuffix() {
        // Post-increment, so the first caller gets 0, the next 1.
        return suffix++;
    }

    int getPriority() {
        return Thread.NORM_PRIORITY;
    }

    /**
     * Starts the monitor.
     */
    public synchronized void start() {
        if (monitor == null) {
            monitor = new MonitorTask(this);
        }
    }

    public void submit(Runnable runnable) throws InterruptedException {
        ProcessorTask worker;
        synchronized (this) {
            while (idle.isEmpty() && workers.size() >= poolSize) {
                wait();
            }
            // idle is used as a stack: finish pushes to the front and this takes from the front,
            // so check trims the least recently used workers from the back.
            worker = idle.isEmpty() ? new ProcessorTask(this) : idle.removeFirst();
        }
        // The handoff runs outside the manager's lock.
        worker.submit(runnable);
    }

    synchronized void register(Thread thread, ProcessorTask worker) {
        workers.put(thread, worker);
    }

    synchronized void finish(ProcessorTask worker) {
        idle.addFirst(worker);
        notifyAll();
    }

    /**
     * The failed worker's thread ends next and threadExited frees its place.
     */
    synchronized void taskFailed() {
        log.warn(name + ": a worker ends after its task failed");
    }

    synchronized void threadExited(Thread thread) {
        idle.remove(workers.remove(thread));
        notifyAll();
    }

    synchronized void check() {
        // Example: with 6 idle workers, the 2 at the back are stopped and 4 remain.
        while (idle.size() > MAX_SPARE) {
            idle.removeLast().stop();
        }
    }
}
