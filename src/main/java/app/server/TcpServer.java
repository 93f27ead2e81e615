/*
 * Owns the worker pool and the listening socket that AcceptLoop reads. Both fields are
 * package-private so that the loop can reach them directly. Construction only configures the pool.
 * Calling start(port) starts the pool, binds the socket and launches the accept thread.
 */
package app.server;

import app.processor.ProcessorManager;
import com.renletro.idcardreader.util.Logger;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * <p>
 * TCP Socket Server。实例化TCP服务器，最后启动线程监听TCP端口。
 * <p>
 * 由于涉及到多条业务同一个端口的问题，所以需要对该端口不断的进行监听，首先实例化一个 java.net.ServerSocket类构造线程AcceptLoop
 * 在 AcceptLoop 类中对Socket请求进行处理。
 * <p>
 * TCP的连接基于点(连接)对点(连接)的交互模式，两个连接之间可以发送和接收数据。每一个连接由一个 ClientTask 处理
 * 
 */
public final class TcpServer
{

	/**
	 * 线程池
	 */
	ProcessorManager workerPool;
	/** TCP服务 */
	ServerSocket serverSocket;
	/** 监听线程 */
	private Thread listenerThread;
	
	public TcpServer()
	{
		// The public constructor fixes the pool size at 20 workers.
		this(20);
	}
	
	private TcpServer(int poolSize)
	{
		//初始化线程池
		workerPool = new ProcessorManager();
		workerPool.setPoolSize(poolSize);
		// The workers are daemon threads, so pending tasks do not keep the JVM from exiting.
		workerPool.setDaemon(true);
		workerPool.setName("TCP-SERVER-WORKER");
	}

	/**
	 * 启动服务器。
	 * <p>
	 * 实例化一个 java.net.ServerSocket
	 * <p>
	 * 构造线程 AcceptLoop 启动监听线程。
	 */
	public final void start(int port)
	{
		// Only the first successful start takes effect. Later calls see a non-null socket and do
		// nothing.
		if (serverSocket == null)
		{
			// The pool is started before binding, so it is already running even if binding then
			// fails.
			workerPool.start();
			try
			{
				serverSocket = new ServerSocket(port);
				// The actual port is logged. With port 0, ServerSocket picks a free port, and that
				// number appears here.
				Logger.info("已经在端口 " + serverSocket.getLocalPort() + " 启动TCP监听");
				//启动监听
				listenerThread = new AcceptLoop(this);
				listenerThread.start();
			}
			catch (IOException e)
			{
				// On a bind error the socket stays null, so a later call to start tries again.
				Logger.error("", e);
			}
		}
	}
}
