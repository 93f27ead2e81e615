/*
 * Frames packets over a pair of data streams, taken from a socket or given directly, with optional
 * payload encryption. receiveMessage reads one frame and fills a packet with it: a JsonPacket or a
 * plain Packet chosen by command, or a container the caller passes in. The payload is decrypted
 * before it is stored. send prepares a packet, encrypts its payload and writes its bytes. close
 * can first send a command -1 packet, then closes the socket or streams and nulls them, so later
 * send or receive calls throw IOException. A string-keyed attribute map lets callers attach
 * per-connection values.
 */
package app.comm;

import apdu.JsonPacket;
import apdu.Packet;
import app.crypto.Encryptor;
import com.renletro.foundation.utils.ByteUtil;
import com.renletro.idcardreader.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * TCP连接
 */
public class Connection
{

	/** 输入流管理器 */
	private DataInputStream input;
	/** 输出流管理器 */
	private DataOutputStream output;
	/** 保存远程设备地址 */
	private String remoteAddress;
	/** 套接字对象 */
	private Socket socket;
	/** 属性容器 */
	private Map attributes = new HashMap();
	
	/**
	 * 数据加密器
	 */
	private Encryptor encryptor = null;
	
	/**
	 * 构造函数
	 */
	private Connection()
	{
		// No socket and no encryptor; wrapStreams fills in the streams afterwards.
		this(null, null, null);
	}
	
	/**
	 * 构造函数（受保护）
	 */
	protected Connection(Encryptor encryptor, ClientContext context)
	{
		// The socket stays null, so this object opens no streams of its own.
		this(null, encryptor, context);
	}
	
	/**
	 * 构造函数
	 * @param socketObj
	 */
	private Connection(Socket socketObj)
	{
		this(socketObj, null, null);
	}
	
	/**
	 * 构造函数
	 * @param socketObj
	 */
	private Connection(Socket socketObj, Encryptor encryptor, ClientContext context)
	{
		socket = socketObj;
		if (socket != null)
		{
			try
			{
				// If getting either stream fails, the error is only logged; a null stream then
				// makes send or receiveMessage throw IOException.
				input = new DataInputStream(socket.getInputStream());
				output = new DataOutputStream(socket.getOutputStream());
			}
			catch (IOException e)
			{
				Logger.error("", e);
			}
			// remoteAddress is used only in log lines.
			remoteAddress = socket.getInetAddress().getHostAddress(); //读取设备地址
		}
		this.encryptor = encryptor;
	}
	
	/**
	 * 用输入输出流构建传输层协议(没有加密密钥和上下文)
	 * @return 协议对象
	 */
	public static Connection wrapStreams(DataInputStream in, DataOutputStream out)
	{ 
		// remoteAddress stays null here, so log lines show "null", and no encryptor is set.
		Connection protocol = new Connection();
		protocol.input = in;
		protocol.output = out;
		return protocol;
	}

	/**
	 * 用套接字对象标识传输层协议(没有加密密钥和上下文)
	 * @return 协议对象
	 */
	public static Connection fromSocket(Socket socket)
	{ 
		return new Connection(socket);
	}

	/**
	 * 用套接字对象标识传输层协议
	 * @return 协议对象
	 */
	public static Connection fromSocketWithContext(Socket socket, Encryptor encryptor, ClientContext context)
	{ 
		return new Connection(socket, encryptor, context);
	}

	/**
	 * 获取属性
	 * @param name 获取属性名称
	 * @return 属性值
	 */
	public final Object getAttribute(String name)
	{
		// Returns null for a name that was never set.
		return attributes.get(name);
	}

	/**
	 * 设置属性
	 * @param name 设置属性名称
	 * @param obj 包装属性值的对象
	 * @return 设置后的传输层协议对象。以便串接使用
	 */
	public final Connection setAttribute(String name, Object obj)
	{
		attributes.put(name, obj);
		// Returning this lets several setAttribute calls be chained.
		return this;
	}

	/**
	 * 接收数据
	 * @return 数据包
	 * @throws IOException
	 */
	public Packet receive() throws IOException
	{
		return receiveMessage(null);
	}

	/**
	 * 接收数据
	 * @param response 用于承载的数据包容器
	 * @return 数据包
	 * @throws IOException
	 */
	public Packet receiveMessage(Packet response) throws IOException
	{
		if (input == null)
		{
			throw new IOException("无法获取输入流");
		}
		byte[] rawHeader = new byte[2]; //原始包头
		// readFully blocks until every byte arrives; a stream that ends mid-frame throws
		// EOFException.
		input.readFully(rawHeader);
		byte[] rawLength = new byte[2]; //原始数据长度
		input.readFully(rawLength);
		int dataLength = ByteUtil.toInt(false, 0, 2, rawLength); //计算数据长度
		//
		byte rawCommand = input.readByte(); //原始业务代码
		byte rawStatus = input.readByte(); //原始状态
		//
		if (response == null)
		{
			Packet created;
			//以下业务代码使用JSON包
			switch (rawCommand)
			{
				// Commands 0 to 15, 32 to 35, 50 and 54 to 57 get a JsonPacket; every other
				// command gets a plain Packet.
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 32:
				case 33:
				case 34:
				case 35:
				case 50:
				case 54:
				case 55:
				case 56:
				case 57:
					created = new JsonPacket().setCommand(rawCommand);
					break;
				default:
					created = new Packet().setCommand(rawCommand);
			}
			response = created.setTarget(this);
		}
		else
		{
			// A passed-in container is reused as is; its command is then overwritten with the
			// received one.
			response.setTarget(this);
		}
		// The length field counts the command and status bytes plus the payload. For example, a
		// length of 7 leaves 5 payload bytes, and a length below 2 makes the array size negative
		// and throws.
		byte[] rawData = new byte[dataLength - 2]; //原始数据内容
		input.readFully(rawData);
		// Only the payload is decrypted; the header, command, status and checksum are stored as
		// received.
		byte[] decryptedData = (encryptor != null) ? encryptor.decrypt(rawData) : rawData;
		//
		byte checksum = input.readByte();
		response.setCommand(rawCommand).setStatus(rawStatus).setHeader(rawHeader).setChecksum(checksum).setPayload(decryptedData);
		// Only binary packets are hex-dumped to the log.
		if (response.isBinary())
		{
			byte[] debugBytes = response.toBytes();
			Logger.dump(debugBytes).log("<<<============" + remoteAddress);
		}
		return response;
	}

	/**
	 * 关闭今次传输
	 * @param sendingClose true表示向对方发送消息告知对方关闭
	 */
	public void close(boolean sendingClose)
	{
		try
		{
			if (sendingClose)
			{
				try
				{
					// The close packet goes out before the socket is closed; if sending it fails,
					// the error is logged and closing still goes on.
					send(new Packet().setCommand((byte) -1));
				}
				catch (IOException e)
				{
					Logger.error("", e);
				}
			}
		}
		finally
		{
			try
			{
				if (socket != null)
				{
					// Closing the socket also closes the streams it handed out.
					socket.close();
				}
				else
				{
					if (input != null)
						input.close();
					if (output != null)
						output.close();
				}
			}
			catch (IOException e)
			{
				// 忽略关闭时的异常
			}
			// With the fields nulled, a second close only logs, and send or receiveMessage throws
			// IOException.
			input = null;
			output = null;
			socket = null;
			Logger.debug("与 " + remoteAddress + " 的连接已关闭");
		}
	}

	/**
	 * 获取输入流
	 * @return 输入流对象
	 */
	public DataInputStream getInput()
	{
		return input;
	}

	/**
	 * 发送数据
	 * @param request 数据包
	 * @throws IOException
	 */
	public void send(Packet request) throws IOException
	{
		if (output == null)
		{
			throw new IOException("无法获取输出流");
		}
		if (request == null)
		{
			throw new IOException("服务端获取输出异常");
		}
		DataOutputStream out = output;
		// prepare runs before encryption, so the encryptor sees the prepared payload.
		request.prepare();
		//
		if (encryptor != null)
		{
			// The request's own payload is replaced with the encrypted bytes before toBytes
			// serializes it.
			request.setPayload(encryptor.encrypt(request.getPayload()));
		}
		//
		byte[] content = request.toBytes();
		//
		out.write(content, 0, content.length);
		out.flush();
		if (request.isBinary())
		{
			Logger.dump(content).log("============>>>" + remoteAddress);
		}
	}

	/**
	 * 获取输出流
	 * @return 输出流对象
	 */
	public DataOutputStream getOutput()
	{
		return output;
	}
}
