/*
 * Splits SIM card frames. Byte 2 counts the bytes before the checksum, so a count of 0x10 gives a
 * 17-byte frame.
 */
package com.mellemex.cloud.common.buffer;

/**
 * SIM卡帧：1D 12 | LEN（校验字节之前的字节数） | ... | 校验
 */
public class SimBuffer extends FrameBuffer {
	private static final byte[] HEAD = {(byte) 0x1D, (byte) 0x12};

	byte[] head() {
		return HEAD;
	}

	int minLength() {
		return 3;
	}

	int frameLength(byte[] b) {
		return (b[2] & 0xFF) + 1;
	}
}
