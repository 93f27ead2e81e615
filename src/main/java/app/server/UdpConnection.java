/*
 * Carries packets over UDP to and from one remote address, using the 12-byte fragment header that
 * UdpPacket writes. Sending serialises the packet, splits it into numbered fragments and sends
 * each one as a datagram. Receiving collects the fragments by number until all of them have
 * arrived, joins them in order and parses the result through the stream-based Connection. Fragment
 * state is held in instance fields and guarded by a lock.
 */
package app.server;

import app.comm.ClientContext;
import app.comm.Connection;
import app.comm.IniConfig;
import apdu.Packet;
import app.crypto.Encryptor;
import com.renletro.foundation.utils.ByteUtil;
import com.renletro.idcardreader.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * <p>
 * UDP连接
 * 
 */
public final class UdpConnection extends Connection
{

	/**
	 * 地址
	 */
	private InetSocketAddress remoteAddress;

	/**
	 * UDP socket
	 */
	private DatagramSocket datagramSocket;

	/**
	 * 构造函数
	 */
	public UdpConnection(InetSocketAddress remoteAddress, DatagramSocket datagramSocket, Encryptor encryptor, ClientContext context)
	{
		// No streams are given to the base class. The encryptor and context arguments are not
		// stored.
		super(null, null);
		this.remoteAddress = remoteAddress;
		this.datagramSocket = datagramSocket;
	}
	
	/**
	 * This lock serialises receiveMessage, so two threads cannot mix fragments into the shared
	 * fragments and counter fields.
	 */
	private Object lock = new Object();
	private int counter = 0;
	private UdpPacket[] fragments = null;

	public final Packet receive() throws IOException
	{
		Packet p = new Packet();
		// Relies on receiveMessage filling the packet passed in, because p itself is what gets
		// returned.
		receiveMessage(p);
		return p;
	}

	public final Packet receiveMessage(Packet response) throws IOException
	{
		try
		{
			int timeout = IniConfig.getInt("SERVICE", "TCP_TIMEOUT", 10 * 1000);
			byte[] buffer = new byte[IniConfig.getInt("SERVICE", "UDP_PACKAGE_SIZE", 548)];
			//等待每一片直到超时，按片号拼接
			synchronized (lock)
			{
				// The timeout applies to each datagram wait, not to the whole message. Any timeout
				// ends up as the IOException below.
				datagramSocket.setSoTimeout(timeout);
				fragments = null;
				counter = 0;
				while (fragments == null || counter < fragments.length)
				{
					DatagramPacket inPacket = new DatagramPacket(buffer, buffer.length);
					datagramSocket.receive(inPacket);
					//偏移4为片数，偏移6为片号，与 send 的写法一致
					int number = ByteUtil.toInt(true, 6, 2, buffer);
					if (fragments == null)
					{
						// The array size comes from the total field of the first datagram to
						// arrive, whichever fragment that is.
						fragments = new UdpPacket[ByteUtil.toInt(true, 4, 2, buffer)];
					}
					// Only the first arrival of an index raises the counter. A duplicate
					// overwrites the stored fragment but does not count again, so the loop ends
					// only when every index has been filled.
					counter += fragments[number] == null ? 1 : 0;
					// The length field at offset 8 trims the zero padding. The payload is copied
					// out, which is why the buffer can be reused for the next datagram.
					fragments[number] = new UdpPacket().setPayload(buffer, 12, ByteUtil.toInt(true, 8, 4, buffer));
				}
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				for (UdpPacket fragment : fragments)
				{
					data.write(fragment.getPayload());
				}
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data.toByteArray()));
				// The joined bytes are parsed as one stream message, and the result is tagged with
				// this connection as its target.
				return Connection.wrapStreams(in, null).receiveMessage(response).setTarget(this);
			}
		}
		catch (Exception e)
		{
			Logger.error("接收数据失败", e);
			throw new IOException("接收数据异常");
		}
	}
	
	public final void close(boolean sendingClose)
	{
		super.close(sendingClose);
	}
	
	public final DataInputStream getInput()
	{
		return super.getInput();
	}

	public final void send(Packet request) throws IOException
	{
		UdpPacket udpPacket = new UdpPacket();
		request.prepare();
		byte[] payload = request.toBytes();
		int packetSize = IniConfig.getInt("SERVICE", "UDP_PACKAGE_SIZE", 548);
		//
		int pkgSize = packetSize - 12; //每片去掉12字节的片头
		//填充协议
		short p = (short) (payload.length % pkgSize == 0 ? payload.length / pkgSize : payload.length / pkgSize + 1);

		// Example: with size 548, each fragment carries 536 bytes. A 1200-byte payload gives p =
		// 3, at offsets 0, 536 and 1072, and the last fragment holds 1200 - 1072 = 128 bytes.
		for (short i = 0; i < p; i++)
		{
			// One UdpPacket instance is reused. Each setPayload call replaces the data before
			// toBytes runs.
			udpPacket.setTotal(p).setIndex(i)
			.setPayload(payload, i * pkgSize, (i == p - 1) ? payload.length - i * pkgSize : pkgSize);
			byte[] bytes = udpPacket.toBytes();
			DatagramPacket outPacket = new DatagramPacket(bytes, 0, bytes.length);
			outPacket.setSocketAddress(remoteAddress);
			datagramSocket.send(outPacket);
		}
	}
	
	public final DataOutputStream getOutput()
	{
		return super.getOutput();
	}
}
