/*
 * Writes timestamped log lines to the console: info, debug and log go to standard output, errors
 * and warnings to standard error. It also offers a hex dump helper for byte buffers.
 */
package com.renletro.idcardreader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Console log of the server and its client tools: one line per message, "time [LEVEL] text".
 * Errors and warnings go to standard error.
 */
public final class Logger {

    private Logger() {
    }

    public static void error(String message, Throwable e) {
        // Holding System.err's lock keeps a message and its stack trace together while other error
        // calls run on other threads.
        synchronized (System.err) {
            System.err.println(line("ERROR", message));
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    public static void warn(String message) {
        System.err.println(line("WARN", message));
    }

    public static void info(String message) {
        System.out.println(line("INFO", message));
    }

    public static void debug(String message) {
        System.out.println(line("DEBUG", message));
    }

    public static void log(String message) {
        System.out.println(line("LOG", message));
    }

    /**
     * @return a dump of bytes whose log(title) writes the title and the bytes in hex
     */
    public static Dump dump(byte[] bytes) {
        return new Dump(bytes);
    }

    private static String line(String level, String message) {
        // A new SimpleDateFormat is made for each line, because that class is not thread-safe and
        // these methods can be called from any thread.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + message;
    }

    public static final class Dump {
        private final byte[] bytes;

        private Dump(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * A dump is written at DEBUG level and covers the whole array.
         */
        public void log(String title) {
            debug(title + " " + HexUtil.toHexString(bytes, 0, bytes.length));
        }
    }
}
