/*
 * Writes timestamped log records through a shared FileLogger. setTag stores the tag and starts the
 * logger's worker. Each log call that finds external storage mounted then queues one row holding
 * the tag, device model, time and message.
 */
package app.env;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.log.FileLogger;
import com.renletro.idcardreader.log.NameValues;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 阅读器日志，记录标签、机型、时间和内容
 */
public final class AppLog {

	private static FileLogger logger = new FileLogger();
	private static String logTag = null;
	/**
	 * One array is reused by every log call: cell 0 holds the tag, 1 the model, 2 the time and 3
	 * the message.
	 */
	private static String[] cellVale = new String[4];
	public static void setTag(String tag) {
		logTag = tag;
		logger.startWorker();
	}
	
	public static String getLogDir() {
		
		String state = Environment.getExternalStorageState();
		File dataDir = null;
		if (Environment.MEDIA_MOUNTED.equals(state))
			dataDir = Environment.getExternalStorageDirectory();
		return dataDir == null ? null : dataDir.toString();
	}
	
	public static void log(String log) {
		try {
			if (getLogDir() != null) {
				Date date = new Date(System.currentTimeMillis());
				// hh is the 12-hour clock, so 1 pm and 1 am both print as 01.
				SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss.SSS");
				String time = formatter.format(date);
				String phone = Build.MODEL;
				cellVale[0] = logTag;
				cellVale[1] = phone;
				cellVale[2] = time;
				cellVale[3] = log;
				logger.enqueue(new NameValues("btreader_log", cellVale));
			} else {
				Log.e("log","获取SD路径失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
