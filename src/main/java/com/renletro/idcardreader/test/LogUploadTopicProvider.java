/*
 * Listens to the single event name SID/LOGUPLOAD and logs the begin, success and fail stages of a
 * log upload.
 */
package com.renletro.idcardreader.test;

import com.renletro.idcardreader.util.Logger;

import app.event.EventDispatcher;
import app.event.EventNameProvider;

final class LogUploadTopicProvider implements EventNameProvider {

	@Override
	public final String[] getEventNames() {
		return new String[] { "SID/LOGUPLOAD" };
	}

	public final void onUploadBegin(EventDispatcher event) {
		Logger.info("开始接收日志 " + describe(event));
	}

	public final void onUploadSuccess(EventDispatcher event) {
		Logger.info("日志接收成功 " + describe(event));
	}

	public final void onUploadFail(EventDispatcher event) {
		Logger.info("日志接收失败 " + describe(event));
	}

	/**
	 * Builds text such as app.txt (1024 字节, SAM/T1) -> /logs from the event properties fileName,
	 * fileSize, terminalType, terminalId and location.
	 */
	private static String describe(EventDispatcher event) {
		return event.getProperty("fileName") + " (" + event.getProperty("fileSize") + " 字节, " + event.getProperty("terminalType")
				+ "/" + event.getProperty("terminalId") + ") -> " + event.getProperty("location");
	}
}
