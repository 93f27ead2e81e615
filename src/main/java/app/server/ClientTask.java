/*
 * Serves exactly one request and one response per accepted socket. It wraps the socket, reads one
 * packet and runs it through Dispatcher.validate. If the check fails it echoes an error; otherwise
 * it dispatches the packet. The connection is always closed afterwards, even when an error is
 * thrown.
 */
package app.server;

import app.comm.Connection;
import apdu.Packet;
import com.renletro.idcardreader.util.Logger;

import java.net.Socket;

/**
 * <p>
 * 客户端请求处理类实现Runnable接口
 * 
 */
final class ClientTask implements Runnable
{
	/**
	 * 请求Socket
	 */
	private Socket socket;
	
	/**
	 * 构造函数
	 * @param socketThread 当前实例
	 * @param socket 为设备分配的标识与之交互的Socket实例
	 */
	ClientTask(AcceptLoop socketThread, Socket socket)
	{
		this.socket = socket;
	}

	/**
	 * 线程体
	 * <p>
	 * 完成身份识别业务的处理
	 */
	public final void run()
	{
		Connection conn = null;
		try
		{
			Packet response = null;

			conn = Connection.fromSocket(socket);
			//获取请求业务报文
			Packet request = conn.receive();
			
			//首先接收业务验证
			int state = Dispatcher.validate(request);
			//验证不通过，回送错误代码
			if (state != 0)
			{
				// The request packet is reused as the reply: command -2 marks a rejection, and the
				// status carries the validator's nonzero code cast to a byte.
				request.setCommand((byte) -2).setStatus((byte) state);
				response = request;
			}
			else
			{
				//业务调度
				response = Dispatcher.dispatch(request);
			}
			//输出响应
			if (response != null)
			{
				// If no handler is registered, dispatch gives null, and then nothing is sent
				// before the close.
				conn.send(response);
			}
		}
		catch (Throwable e)
		{
			Logger.error("处理失败", e);
		}
		finally
		{
			if (conn != null)
			{
				// The close runs in finally, so it happens on success and on every exception.
				conn.close(true);
			}
		}
	}

}
