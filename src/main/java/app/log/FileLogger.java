package app.log;

import com.renletro.idcardreader.log.NameValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于输出到文件的日志记录器
 */

public final class FileLogger {
    /**
     * 待输出日志项
     */
    static List pending = new ArrayList(200);

    /**
     * 日期格式化器
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * 日志记录线程
     */
    private static LogWriterThread worker = null;

    /**
     * 待输出队列的同步锁
     */
    static Object lock = new Object();


    /**
     * 启动文件日志记录线程
     */
    public final static void startWorker() {
        // Only the first call creates and starts a writer thread; later calls keep the existing
        // one.
        if (worker == null) {
            worker = new LogWriterThread();
            worker.start();
        }
    }


    /**
     * 将一个新的{@link NameValues}对象加入待输出队列
     */
    @SuppressWarnings("unchecked")
    public final static void enqueue(NameValues log) {
        try {
            // The list and notify are only touched while holding the lock; notify wakes the writer
            // thread waiting on it.
            synchronized (lock) {
                pending.add(log);
                lock.notify();
            }
        } catch (Exception npe) {
        }
    }
}
