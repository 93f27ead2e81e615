/*
 * Opens a TCP connection on a background thread and hands the outcome to a callback. run creates
 * the socket, enables no-delay, sets 256/2048 byte buffers and connects with a timeout (5000 ms
 * unless one is given), then calls connectSocket with the connected socket, or with null after any
 * exception.
 */
package kaer.cardreader;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import kaer.utils.LogUtils;

/**
 * 连接读卡器服务器线程，用于连接读卡器服务器
 */
public class ConnectThread extends Thread {
	private Socket socket;
	private int port;
	private String host;
	private int timeout;
	private OnConnectSocketListener listener;
	
	public ConnectThread(OnConnectSocketListener l,String host,int port){
		listener = l;
		this.host = host;
		this.port = port;
		timeout = 5000;
	}
	
	public ConnectThread(OnConnectSocketListener l,String host,int port,int to){
		listener = l;
		this.host = host;
		this.port = port;
		timeout = to;
	}

	/**
	 * Does nothing if run has not yet created the socket or the connect is still pending, because
	 * isConnected is false then.
	 */
	public void cancel(){
		if(socket != null && socket.isConnected()){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void run() {
		super.run();
		socket = new Socket();
		try {
			socket.setTcpNoDelay(true);
			socket.setSendBufferSize(256);
			socket.setReceiveBufferSize(2048);

			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (Exception e) {
			socket = null;
			LogUtils.e("" + e.toString());
		}

		// socket is null here if the connection failed
		if (listener != null) {
			listener.connectSocket(socket);
		}
	}

	public interface OnConnectSocketListener {
		public void connectSocket(Socket s);
	}
}
