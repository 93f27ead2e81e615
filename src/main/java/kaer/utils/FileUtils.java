/*
 * Holds the settings for a multipart log upload, with a fresh random boundary per instance;
 * sendErrorInfo hands a file path to LogUploadTask, which reads these fields.
 */
package kaer.utils;

import java.util.UUID;

public class FileUtils {

	String serverUrl = "http://logs.example/nocheckurl/IDCardlogurl/";
	String logFileName = "android.log";

	String lineEnd = "\r\n";
	String boundaryPrefix = "--";
	String boundary;

	public FileUtils() {
		boundary = UUID.randomUUID().toString();
	}

	/*
	 * 发送错误日志
	 */
	public void sendErrorInfo(String strPath) {

		LogUploadTask uploader = new LogUploadTask(this);
		uploader.execute(strPath);
	}
}
