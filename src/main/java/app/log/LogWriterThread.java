/*
 * Runs a daemon thread that drains the pending list shared with FileLogger, appending each entry's
 * values as one line to a text file named from the entry's name and the current day in yyyyMMdd
 * form. Both sides guard the list with FileLogger.lock: enqueue adds an entry and notifies, while
 * this loop removes the head entry or, when the list is empty, waits on that lock until notified.
 */
package app.log;

import com.renletro.idcardreader.log.NameValues;
import com.renletro.idcardreader.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.env.AppLog;

/**
 * 用于将日志项输出到文件的线程
 */

final class LogWriterThread extends Thread {
    LogWriterThread() {
        /*  设置为后台守护线程  */
        this.setDaemon(true);
        /*  设置线程名称  */
        this.setName("FILE-LOGGER");
    }


    @Override
    public final void run() {
        Logger.log("日志文件记录线程已经启动");

        /*  创建输出目录  */
        File
                root = new File(AppLog.getLogDir() + File.separator + "examplevendor" + File.separator + "btreader"
                + File.separator + "logs");
        // Makes the logs directory tree up front; each file below also creates its parent
        // directories when it is missing.
        if (!root.exists() || root.isFile()) root.mkdirs();
        /*  获取待输出队列  */
        List log = FileLogger.pending;
        SimpleDateFormat fmter = FileLogger.dateFormat;
        // Each pass handles at most one entry, and the catch sits inside the loop, so an entry
        // removed before a failed write is lost while the thread keeps running.
        for (;;) try {
            /*  获取对象锁  */
            synchronized (FileLogger.lock) {
                /*  检查队列中是否有待输出项  */
                if (log.size() > 0) {
                    /*  获取待输出项  */
                    NameValues nv = (NameValues) log.remove(0);
                    /*  构建输出文件  */
                    File
                            file = new File(root, nv.getName() + "-" + fmter.format(new Date(System.currentTimeMillis()))
                            + ".txt");
                    /*  检查文件是否存在,不存在创建  */
                    if (!file.exists()) {
                        Logger.log("日志文件:文件不存在，创建文件及目录," + file.getAbsolutePath());
                        Logger.log("日志文件:" + file.getParentFile().mkdirs());
                        Logger.log("日志文件:" + file.createNewFile());
                    }
                    /*  创建文件输出流  */
                    PrintWriter writer = new PrintWriter(new FileOutputStream(file, true));
                    /*  输出数据  */
                    writer.println(nv.getValues());
                    writer.flush();
                    /*  关闭文件输出流  */
                    writer.close();
                } else FileLogger.lock.wait();
            }
        } catch (Exception e) {
        }
    }

}
