/*
 * Opens a TCP connection to the chosen server and wraps it in a Connection carrying the reader
 * params. It then sends packets and waits for replies, reporting each step to a StateListener as
 * codes 4, 5, 6 and 8. setServer must be called before connect.
 */
package app.env;

import android.util.Log;

import app.comm.ClientContext;
import app.comm.Connection;
import apdu.Packet;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 服务器连接管理器
 */
public final class ServerConnection {

	private String tag = "ReaderServer";

	private Connection channel;
	private ServerInfo server;
	private StateListener listener;
	
	public ServerConnection(StateListener listener) {
		this.listener = listener;
	}
	
	private void notifyState(int state) {
		if (this.listener != null)
			this.listener.stateChanged(state);
	}
	
	/**
	 * Returns -2 when params or the server is missing, -1 when any socket step throws IOException,
	 * and otherwise 0. Both connect and read use a 10-second timeout.
	 */
	public final int connect(ReaderParams params) {
		if (params == null || server == null)
			return -2;
		Log.d(tag, "正在连接后台...");
		AppLog.log("正在连接后台...");
		//connect to sam server
		try {
			notifyState(5);// 连接SAM中
			Socket s = new Socket();
			s.setTrafficClass(0x12);
			s.setReceiveBufferSize(64);
			s.setSendBufferSize(64);
			s.setTcpNoDelay(true);
			s.setSoTimeout(10000);
			s.bind(null);
			InetSocketAddress inetSocketAddr = new InetSocketAddress(server.getHost(), server.getPort());
			s.connect(inetSocketAddr, 10000);
			channel = Connection.fromSocketWithContext(s, null, new ClientContext(params));
			notifyState(6);// 连接SAM成功
			return 0;
		} catch (IOException e) {
			Log.e(tag, "" ,e);
			notifyState(4);// 连接关闭
			return -1;
		}
	}
	
	public final Packet transceive(Packet packet) {
		Packet retPak = null;
		long start = System.currentTimeMillis();
		try {
			//设置成等待服务器返回状态
			notifyState(8);
			channel.send(packet);
			retPak = channel.receiveMessage(packet);
			AppLog.log("====网络数据传输  " + (System.currentTimeMillis() - start) + "毫秒");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after success and failure alike, so the listener always returns to 6 after the
			// 8 set above.
			notifyState(6);
		}
		return retPak;
	}

	public final ServerConnection setServer(ServerInfo server) {
		this.server = server;
		return this;
	}

	public final ServerInfo getServer() {
		return server;
	}

	public final void close() {
		if (channel != null) {
			channel.close(true);
			channel = null;
		}
		//设置状态：关闭到服务器的连接
		notifyState(4);
	}
}
