/*
 * Runs a daemon thread that accepts TCP connections on the server's listening socket for as long
 * as the process lives. Each accepted socket is handed to the server's worker pool as a
 * ClientTask.
 */
package app.server;

import com.renletro.idcardreader.util.Logger;

import java.net.Socket;

/**
 * <p>
 * 连接管理器。负责等待计算机终端的连接，并将每个连接交给 ClientTask 处理
 *  
 */
final class AcceptLoop extends Thread
{

	private TcpServer server;

	AcceptLoop(TcpServer server)
	{
		super();
		this.server = server;
		// Because this is a daemon thread, it does not keep the JVM alive.
		setDaemon(true);
	}

	/**
	 * 主线程 该方法循环执行业务处理，直至服务器程序停止
	 */
	public final void run()
	{
		// This guard stops the loop if start() failed to bind the socket.
		if (server.serverSocket == null)
		{
			Logger.warn("还没有建立监听");
			return;
		}
		while (true)
		{
			try
			{
				Socket socket = server.serverSocket.accept();
				//客户端任务交托线程处理
				server.workerPool.submit(new ClientTask(this, socket));
			}
			catch (Throwable e)
			{
				// Any error is logged and the loop goes on to the next accept.
				Logger.error("监听失败", e);
			}
		}
	}
}
