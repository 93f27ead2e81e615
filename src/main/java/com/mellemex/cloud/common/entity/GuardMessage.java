/*
 * Parses a received control frame into fields and builds the bytes to send. In both directions
 * Len, read as 0 to 255, decides how many Parameter bytes are copied.
 */
package com.mellemex.cloud.common.entity;

/**
 * 读卡器控制帧：5A A5 | Cmd | Len | 设备ID(7) | Parameter(Len) | 和校验（前面所有字节之和）。
 * 0xC2 取设备信息（应答Len为99，共111字节），0x02 开始(Parameter[0]=1)/结束(0)读卡。
 */
public class GuardMessage {
	public static final byte HEAD1 = (byte) 0x5A, HEAD2 = (byte) 0xA5;

	public byte Cmd;
	public byte Len;
	public byte[] Parameter = new byte[255];
	public byte[] btDeviceId = new byte[7];

	public GuardMessage() {
	}

	public GuardMessage(byte[] frame) {
		Cmd = frame[2];
		Len = frame[3];
		System.arraycopy(frame, 4, btDeviceId, 0, 7);
		// Parameter holds 255 bytes, so any unsigned Len fits. The frame must hold 12 + Len bytes.
		System.arraycopy(frame, 11, Parameter, 0, Len & 0xFF);
	}

	public byte[] toBytes() {
		int len = Len & 0xFF;
		// The 12 bytes are the two header bytes, Cmd, Len, the seven ID bytes and the checksum.
		byte[] bs = new byte[12 + len];
		bs[0] = HEAD1;
		bs[1] = HEAD2;
		bs[2] = Cmd;
		bs[3] = Len;
		System.arraycopy(btDeviceId, 0, bs, 4, 7);
		System.arraycopy(Parameter, 0, bs, 11, len);
		int sum = 0;
		// Summing signed bytes and keeping only the low 8 bits gives the same checksum as an
		// unsigned sum.
		for (int i = 0; i < bs.length - 1; i++) sum += bs[i];
		bs[bs.length - 1] = (byte) sum;
		return bs;
	}
}
