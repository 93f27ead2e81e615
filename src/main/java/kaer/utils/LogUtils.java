/*
 * Static logging facade that writes to Android logcat and, for errors, info and warnings, also to
 * a text file on external storage. Logcat output at every level shows only while debugging is
 * enabled or when a caller passes a level above 0. The file lines are written regardless of
 * either. init must run first to choose the file path, and SHOW_MORE_INFOS, shared with
 * deleteFile, decides whether the next file write truncates or appends.
 */
package kaer.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import kaer.cardreader.IdentityCardZ;

public class LogUtils {

	final public static int LEVEL_MAX = 100;
	final public static int LEVEL_MIN = 0;

	/**
	 * Starts true, so logcat output is on until setDebug(false) is called.
	 */
	private static boolean debugEnabled = true;

	private static String logFilePath;

	private static String tag = "com.kaer.sdk";

	/**
	 * Serves as the append flag of the next file write: false makes the write replace the file,
	 * after which appendToFile sets it true so later lines accumulate. init and deleteFile reset
	 * it to false.
	 */
	public static boolean SHOW_MORE_INFOS = false;

	public static String ERROR_MESSAGE = "程序出现异常,我们会尽快修复!";

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss SSS");

	private static void initLogFile(Context context) {
		// 判断是否存在sd卡可写
		boolean ishave = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// Without mounted external storage, logFilePath keeps its previous value, null on a first
		// call, and every file write then fails quietly.
		if (ishave) {
			// On a first call logFilePath is still null, so this message reaches logcat only.
			i("存在sdCard");
			File file = Environment.getExternalStorageDirectory();
			logFilePath = file.toString() + "/kaerlog.txt";
			// Clears any old log at this path, so each init starts a new file.
			deleteFile();
		} else {
			e("无sdCard");
		}
	}

	private static void appendToFile(String content) {
		try {
			// A null logFilePath or an unwritable file throws here, and the empty catch drops the
			// line.
			FileOutputStream outputStream = new FileOutputStream(logFilePath,
					SHOW_MORE_INFOS);
			outputStream.write(content.getBytes());
			outputStream.close();
			if (SHOW_MORE_INFOS == false) {
				SHOW_MORE_INFOS = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Send a OSD_DEBUG log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String msg) {
		d(tag, msg, LEVEL_MIN);
	}

	public static void d(String msg, int loglevel) {
		d(tag, msg, loglevel);
	}

	/**
	 * Send a OSD_DEBUG log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String tag, String msg, int loglevel) {
		// Debug messages go to logcat only, never to the file.
		if (isDebug() || loglevel > 0) {
			Log.d(tag, msg);
		}
	}

	public static void deleteFile() {
		// Reset even when no file is deleted, so the next file write starts the file afresh.
		SHOW_MORE_INFOS = false;
		if (logFilePath == null) {
			return; // no SD card, or initLogFile never ran: there is no log file
		}
		File kaerLogFile = new File(logFilePath);
		if (kaerLogFile.exists() && kaerLogFile.isFile()) {
			kaerLogFile.delete();
		}
	}

	public static void e(String msg) {
		e(tag, msg, LEVEL_MIN);
	}

	public static void e(String msg, int loglevel) {
		e(tag, msg, loglevel);
	}

	/**
	 * Send a OSD_ERROR log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String tag, String msg, int loglevel) {
		if (isDebug() || loglevel > 0) {
			Log.e(tag, msg);
		}
		// The file line is written even when logcat output is suppressed, prefixed by a timestamp
		// of date, time and milliseconds.
		appendToFile(dateFormat.format(new Date()) + ":" + msg + "\n");
	}

	public static String getTAG() {
		return tag;
	}

	public static void i(String msg) {
		i(tag, msg, LEVEL_MIN);
	}

	public static void i(String msg, int loglevel) {
		i(tag, msg, loglevel);
	}

	/**
	 * Send a OSD_INFO log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String tag, String msg, int loglevel) {
		if (isDebug() || loglevel > 0) {
			Log.i(tag, msg);
		}
		// As in e, the timestamped line goes to the file whatever the debug setting.
		appendToFile(dateFormat.format(new Date()) + ":" + msg + "\n");
	}

	public static void init(Context context) {
		SHOW_MORE_INFOS = false;
		initLogFile(context);
	}

	/**
	 * 判断调试模式
	 * 
	 * @return
	 */
	public static boolean isDebug() {
		return LogUtils.debugEnabled;
	}

	public static void setDebug(boolean debug) {
		LogUtils.debugEnabled = debug;
	}

	public static void setMessage(String str) {
		ERROR_MESSAGE = str;
	}

	/**
	 * 设置当前模块的日志标签。
	 * 
	 * @param tag
	 * */
	public static void setTAG(String tag) {
		LogUtils.tag = tag;
	}

	/**
	 * Passing true before the first write after init makes that write append to an existing file
	 * rather than replace it.
	 */
	public static void showMoreInfos(boolean show) {
		SHOW_MORE_INFOS = show;
	}

	public static void uploadFile(IdentityCardZ id_card) {

	}

	/**
	 * Send a OSD_VERBOSE log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String msg) {
		v(tag, msg, LEVEL_MIN);
	}

	public static void v(String msg, int loglevel) {
		v(tag, msg, loglevel);

	}

	/**
	 * Send a OSD_VERBOSE log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String tag, String msg, int loglevel) {
		// Like debug messages, verbose ones never reach the file.
		if (isDebug() || loglevel > 0) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Send a OSD_WARNING log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(String msg) {
		w(tag, msg, LEVEL_MIN);

	}

	/**
	 * Send a OSD_WARNING log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(String msg, int loglevel) {
		w(tag, msg, loglevel);

	}

	public static void w(String tag, String msg, int loglevel) {
		if (isDebug() || loglevel > 0) {
			Log.w(tag, msg);
		}
		// Warnings, like e and i, are also appended to the log file.
		appendToFile(dateFormat.format(new Date()) + ":" + msg + "\n");
	}

}
