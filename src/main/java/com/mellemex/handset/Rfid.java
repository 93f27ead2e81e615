/*
 * Changes bytes in place and stops early at the end of the array. For example, len 5 with off 2
 * changes bytes 2 to 5.
 */
package com.mellemex.handset;

/**
 * 与解码服务器之间帧数据的变换：从off起的len-1个字节（帧的数据部分）逐字节与0xFE异或，
 * 就地修改并返回原数组。变换两次即还原，setFEValue与getFEValue互逆。
 */
public class Rfid {

	public static byte[] setFEValue(int len, int off, byte[] data) {
		for (int i = off; i < off + len - 1 && i < data.length; i++) data[i] ^= (byte) 0xFE;
		return data;
	}

	public static byte[] getFEValue(int len, int off, byte[] data) {
		return setFEValue(len, off, data);
	}
}
