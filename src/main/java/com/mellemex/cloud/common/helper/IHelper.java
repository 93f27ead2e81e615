/*
 * The shared contract for reader links: connect, poll-read, write, and getError. Errors from
 * connect and write are reported only through getError.
 */
package com.mellemex.cloud.common.helper;

/**
 * 与读卡器的连接（蓝牙、OTG、串口）
 */
public interface IHelper {
	boolean connect();

	void disconnect();

	/** 读到buffer，返回字节数；没有数据时不大于0（调用方轮询） */
	int read(byte[] buffer);

	void write(byte[] data, int offset, int length);

	/** 最近一次失败的原因 */
	String getError();
}
