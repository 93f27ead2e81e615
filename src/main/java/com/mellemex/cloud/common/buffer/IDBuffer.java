/*
 * Splits identity-card frames that start with FF. Every complete frame must end in 0xAA.
 */
package com.mellemex.cloud.common.buffer;

/**
 * 身份证帧：FF | 命令(2) | 01 | 长度(2,高字节在前) | 数据 | 和校验 | AA
 */
public class IDBuffer extends FrameBuffer {
	private static final byte[] HEAD = {(byte) 0xFF};

	byte[] head() {
		return HEAD;
	}

	int minLength() {
		return 6;
	}

	int frameLength(byte[] b) {
		// Bytes 4 and 5 are read high byte first; for example 01 02 gives 258 + 8 = 266 bytes.
		return 8 + ((b[4] & 0xFF) << 8 | (b[5] & 0xFF));
	}

	boolean valid(byte[] frame) {
		return frame[frame.length - 1] == (byte) 0xAA;
	}
}
