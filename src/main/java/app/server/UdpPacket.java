/*
 * Builds one UDP fragment of fixed size. The layout is four zero bytes, the fragment count at
 * offset 4, the fragment number at offset 6, the payload length at offset 8 and the payload from
 * offset 12. UdpConnection.send fills these fields and calls toBytes. receiveMessage reads the
 * same offsets back.
 */
package app.server;

import app.comm.IniConfig;
import com.renletro.foundation.utils.ByteUtil;

/**
 * <p>
 * UDP分包类。用来对数据进行分片
 * 
 */
public final class UdpPacket
{
	/** 片号，写在偏移6处 */
	private short index;
	/** 片数，写在偏移4处 */
	private short total;
	/** 数据包 */
	private byte[] payload;
	
	/**
	 * 设置片数（偏移4）
	 * @param total 片数
	 * @return 当前实例
	 */
	public final UdpPacket setTotal(short total)
	{
		this.total = total;
		return this;
	}

	/**
	 * 设置数据载体(指定长度)
	 * @param destArray 载体数组
	 * @param beginIndex 复制起始下标
	 * @param length 复制长度
	 * @return 当前实例
	 */
	public final UdpPacket setPayload(byte[] destArray, int beginIndex, int length)
	{
		// The bytes are copied into a new array, so the caller may reuse or change the source
		// array afterwards.
		payload = new byte[length];
		System.arraycopy(destArray, beginIndex, payload, 0, length);
		return this;
	}

	/**
	 * @return 数据载体
	 */
	final byte[] getPayload()
	{
		return payload;
	}

	/**
	 * @return 获取字节序列
	 */
	public final byte[] toBytes()
	{
		int packageSize = IniConfig.getInt("SERVICE", "UDP_PACKAGE_SIZE", 548);
		// Every datagram is the full configured size. A 128-byte final fragment is still sent as
		// 548 bytes, zero-padded, and the length field lets the receiver drop the padding.
		byte[] array = new byte[packageSize];
		//将数据写入
		System.arraycopy(ByteUtil.toBytes(0, true), 0, array, 0, 4);
		// Two bytes are taken from offset 2 of the converted value. The same byte-order flag is
		// used when UdpConnection reads the fields back.
		System.arraycopy(ByteUtil.toBytes(total, true), 2, array, 4, 2);
		System.arraycopy(ByteUtil.toBytes(index, true), 2, array, 6, 2);
		System.arraycopy(ByteUtil.toBytes(payload.length, true), 0, array, 8, 4);
		// The payload must fit in size minus 12 bytes. send guarantees this by cutting the payload
		// into chunks of exactly that size.
		System.arraycopy(payload, 0, array, 12, payload.length);
		return array;
	}

	/**
	 * 设置片号（偏移6）
	 * @param index 片号
	 * @return 当前实例
	 */
	public final UdpPacket setIndex(short index)
	{
		this.index = index;
		return this;
	}
}
