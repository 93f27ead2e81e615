/*
 * Splits reader control frames that start with 5A A5. Once four bytes are buffered, byte 3 gives
 * the parameter length.
 */
package com.mellemex.cloud.common.buffer;

/**
 * 控制帧：5A A5 | Cmd | Len | 设备ID(7) | Parameter(Len) | 校验
 */
public class GuardBuffer extends FrameBuffer {
	private static final byte[] HEAD = {(byte) 0x5A, (byte) 0xA5};

	byte[] head() {
		return HEAD;
	}

	int minLength() {
		return 4;
	}

	int frameLength(byte[] b) {
		// Adds 12 framing bytes to the parameter length, so Len 99 gives a 111-byte frame.
		return 12 + (b[3] & 0xFF);
	}
}
