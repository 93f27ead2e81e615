/*
 * Collects received bytes and cuts them into frames, using four subclass hooks: the header bytes,
 * how many bytes must be buffered before the length can be read, the frame length computed from
 * those bytes, and an optional whole-frame check. The bytes waiting to be matched always start at
 * index 0, because every discard shifts the rest forward. All three public methods lock the same
 * instance, so one thread can write while another reads.
 */
package com.mellemex.cloud.common.buffer;

import java.util.Arrays;

/**
 * 收到的字节按帧切分：write追加，read取出一整帧，不足一帧时为null。帧头前的字节丢弃。
 */
abstract class FrameBuffer {
	private byte[] buf = new byte[4096];
	private int count = 0;

	/** 帧头 */
	abstract byte[] head();

	/** 已有minLength()个字节时，整帧的长度 */
	abstract int frameLength(byte[] b);

	/** 算出帧长所需的字节数 */
	abstract int minLength();

	/** 整帧是否完好（默认只看帧头和长度） */
	boolean valid(byte[] frame) {
		return true;
	}

	public synchronized void write(byte[] data, int len) {
		// The buffer grows to double its size or to exactly what is needed, whichever is larger.
		// For example, 100 buffered bytes plus 5000 new bytes in a 4096-byte array gives max(8192,
		// 5100) = 8192.
		if (count + len > buf.length) buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + len));
		System.arraycopy(data, 0, buf, count, len);
		count += len;
	}

	public synchronized byte[] read() {
		byte[] head = head();
		while (count >= head.length) {
			int i = 0;
			while (i < head.length && buf[i] == head[i]) i++;
			if (i == head.length) {
				// Returning null keeps the matched header and its partial frame in place until a
				// later write completes them.
				if (count < minLength()) return null;
				int len = frameLength(buf);
				if (count < len) return null;
				byte[] frame = Arrays.copyOf(buf, len);
				if (valid(frame)) {
					drop(len);
					return frame;
				}
			}
			// A header that does not match, or a complete frame that fails valid, loses only its
			// first byte, so a header that starts inside those bytes is still found.
			drop(1);
		}
		return null;
	}

	public synchronized void reset() {
		count = 0;
	}

	private void drop(int n) {
		// Moves the remaining count - n bytes to the front; n never exceeds count here.
		System.arraycopy(buf, n, buf, 0, count - n);
		count -= n;
	}
}
