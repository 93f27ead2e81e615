/*
 * Holds the process-wide state for choosing a back-end service: the management endpoint and
 * default server in ReaderParams, the fetched server list, and the timing fields used by
 * BackgroundMonitor and NetworkReceiver. fetchServers asks the management system for the list over
 * a Connection. probeAll then measures every entry in parallel with LatencyProbe threads and sorts
 * them by delay, and getBestServer hands out the fastest entry or the default. A context must be
 * given through setContext before network checks, the saved list and broadcasts work;
 * startBackground then starts the single refresh thread.
 */
package app.env;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import apdu.JsonPacket;
import apdu.Packet;
import app.comm.Connection;
import app.comm.ProtocolException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class ReaderManager {
	static String TAG = "ReaderManager";

	private static ReaderManager instance = null;

	/**
	 * Shared with the monitor and probes; readers and writers synchronize on the list itself, and
	 * it is sorted by ascending delay after each probe round or markServer call.
	 */
	List servers = new ArrayList();
	Context context;
	private ReaderParams config;

	boolean notStarted = true;
	Object lock = new Object();

	long staleAfterMs = 10 * 60 * 1000;
	long probeIntervalMs = 60 * 1000;
	/**
	 * Zero means due now; NetworkReceiver sets both back to zero when the network returns.
	 */
	long lastRefreshTime = 0;
	long lastProbeTime = 0;

	private ReaderManager(Context context, ReaderParams config) {
		this.context = context;
		this.config = config;
		comparator = new ServerComparator(this);
	}

	private Comparator comparator = null;

	/**
	 * Built lazily on first call with no context. The management host and port and the default
	 * server's host and port come from system properties, with built-in fallbacks.
	 */
	public static ReaderManager getInstance() {
		if (ReaderManager.instance == null) {
			ReaderManager.instance = new ReaderManager(null,
					new ReaderParams());
			// 管控系统及默认SAM服务器地址可由系统属性设置
			ReaderManager.instance.config.setName(System.getProperty("reader.manage.host", "203.0.113.10"))
					.setType(Integer.getInteger("reader.manage.port", 6100));
			ServerInfo serverInfo = new ServerInfo().setName("默认服务器")
					.setHost(System.getProperty("reader.sam.host", "203.0.113.20"))
					.setPort(Integer.getInteger("reader.sam.port", 6000));

			ReaderManager.instance.config.setServer(serverInfo);

			if (ReaderManager.instance.context != null) {
				IntentFilter filter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				ReaderManager.instance.context.registerReceiver(
						ReaderManager.instance.networkReceiver, filter);
			}
			AppLog.setTag("");
		}
		return ReaderManager.instance;
	}

	/**
	 * Sends one request on a new socket with a five-second connect timeout and always closes the
	 * connection. A reply whose command is -2 is turned into ProtocolException, which fetchServers
	 * reports as -2.
	 */
	private static Packet sendRequest(Packet requestPack, String ip, int port)
			throws IOException, ProtocolException {
		Packet responsePack = null;

		Socket socket = new Socket();// 连接管控系统
		socket.connect(new InetSocketAddress(ip, port), 5000);
		Connection connection = Connection.fromSocketWithContext(socket,
				null, null);
		try {
			connection.send(requestPack);
			responsePack = connection.receive();
			if (-2 == responsePack.getCommand()) {
				throw new ProtocolException();
			}
		} finally {
			connection.close(true);
		}
		return responsePack;
	}

	/**
	 * Timing covers only send and receive, not connecting, and the 200 ms pause is taken only
	 * between attempts. Example: trips of 30, 45 and 50 ms give 125 / 3 = 41 by integer division.
	 * A failure on any attempt returns -1.
	 */
	public static int measureLatency(ServerInfo serverInfo, int count) {
		try {
			JsonPacket requestPack = new JsonPacket()
					.putValue("SEND_TIME", new Date().getTime())
					.putValue(
							"TXT",
							"ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ");
			requestPack.setCommand((byte) 6);

			// Average round trip over three requests, each on a fresh connection
			int delay = 0;
			for (int i = 0; i < 3; i++) {
				Connection connection = null;
				try {
					Socket socket = new Socket();
					socket.setTcpNoDelay(true);
					socket.setReceiveBufferSize(512);
					socket.setSendBufferSize(512);
					socket.setTrafficClass(0x12);

					socket.connect(new InetSocketAddress(
							serverInfo.getHost(), serverInfo.getPort()), 5000);
					connection = Connection.fromSocketWithContext(socket,
							null, null);
					long t = System.currentTimeMillis();
					connection.send(requestPack);
					connection.receive();
					long e = System.currentTimeMillis();
					delay += (e - t);
					if (i < 2)
						Thread.sleep(200);
				} finally {
					if (connection != null)
						connection.close(false);
				}
			}
			return delay / 3;
		} catch (Exception e) {
			Logger.logError(TAG, "", e);
		}
		return -1;
	}

	/**
	 * Returns 0 on success; -1 with no config, a non-JSON reply or any I/O failure; -2 when the
	 * reply code is non-zero or the server answers with command -2; and -3 when the call succeeded
	 * but listed no servers. The held list is replaced only on a zero reply code, so every failure
	 * keeps the previous list. Because the method is synchronized on the manager, it never
	 * overlaps probeAll.
	 */
	public final synchronized int fetchServers(boolean refresh) {

		if (config == null) {
			return -1;
		}
		List serverlist = new ArrayList();

		try {
			JsonPacket requestPack = new JsonPacket();

			String cardNo = null;
			// An empty or missing card number is sent as the fixed value FFFFFFFFFF.
			if (config.getCardNo() == null
					|| "".equals(config.getCardNo())) {
				cardNo = "FFFFFFFFFF";
			} else {
				cardNo = config.getCardNo();
			}
			requestPack.putValue("ACCESS_ACCOUNT", config.getUserId())
					.putValue("ACCESS_PASSWORD", config.getPassword())
					.putValue("DEVICE_SN", cardNo)
					.putValue("DEVICE_CONNECT_METHOD", config.getMaxRetries())
					.putValue("BUSINESS_DATA", config.getExtras())
					.putValue("DRIVER_VERSION", config.getStatus());
			requestPack.setCommand((byte) 2);

			Logger.log(TAG, "正在连接后台服务器 " + config.getName() + ":"
					+ config.getType());
			AppLog.log("正在连接后台服务器 " + config.getName() + ":"
					+ config.getType());

			Packet responsePack = null;
			// The config's name and type serve as the management host and port.
			responsePack = sendRequest(requestPack, config.getName(),
					config.getType());
			if (responsePack instanceof JsonPacket) {
				JsonPacket json = (JsonPacket) responsePack;
				if (json.getCode().intValue() == 0) {
					JSONArray jsonArray = (JSONArray) json
							.getValue("SERVICES");
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						ServerInfo serverInfo = new ServerInfo();
						serverInfo.setHost(jsonObject.getString("IP"))
								.setPort(jsonObject.getInteger("PORT").intValue())
								.setManagePort(
										jsonObject.getInteger("MANAGE_PORT").intValue());
						serverlist.add(serverInfo);
					}
					synchronized (servers) {
						servers.clear();
						servers.addAll(serverlist);
					}
					Logger.log(TAG, "获取列表成功 :" + servers.size());
					AppLog.log("获取列表成功 :" + servers.size());
				} else {
					Logger.log(TAG, "认证失败 ");
					return -2;
				}
			} else {
				Logger.log(TAG, "返回数据格式不正确 ");
				return -1;
			}
		} catch (ProtocolException pe) {
			Logger.log(TAG, "认证失败 ");
			AppLog.log("认证失败");
			Logger.logError(TAG, "", pe);
			return -2;
		} catch (Exception e) {
			Logger.log(TAG, "连接管控系统失败");
			AppLog.log("连接管控系统失败");
			Logger.logError(TAG, "", e);
			return -1;
		}
		// A zero code with an empty SERVICES array has already cleared the held list before this
		// returns -3.
		if (serverlist.size() == 0) {
			return -3;// 没有可用服务器
		}
		return 0;
	}

	/**
	 * Hands on the context that the background refresh (network state, saved list) and the
	 * network receiver need; the first one given stays.
	 */
	public final synchronized ReaderManager setContext(Context context) {
		if (this.context == null && context != null) {
			// The application context is stored so the receiver registration and preferences are
			// not tied to the caller's activity or service lifetime.
			this.context = context.getApplicationContext();
			this.context.registerReceiver(networkReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}
		return this;
	}

	public final ReaderManager setConfig(ReaderParams config) {
		this.config = config;
		return this;
	}

	/**
	 * Pushes the given server to the end of the ranking by giving it the worst delay; null and the
	 * default server from config are left alone.
	 */
	public final void markServer(ServerInfo address, int delay) {
		if (address == null || address.equals(config.getServer())) {
			return;
		}
		synchronized (servers) {
			address.setDelay(Integer.MAX_VALUE);
			Collections.sort(servers, comparator);
		}
	}

	/**
	 * Takes the first entry of the sorted list and uses it only if its delay is 200 ms or less;
	 * otherwise the default from config is returned. Example: a head delay of 150 is used, while
	 * 250 or Integer.MAX_VALUE falls back. A freshly fetched entry keeps delay 0 until probed, so
	 * it also passes.
	 */
	public final ServerInfo getBestServer() {
		ServerInfo serverInfo = null;

		if (servers == null) {
			servers = new ArrayList();
		}

		synchronized (servers) {

			if (servers.size() > 0) {
				serverInfo = (ServerInfo) servers.get(0);
			}

			if (serverInfo != null
					&& serverInfo.getDelay() != Integer.MAX_VALUE
					&& serverInfo.getDelay() <= 200) {

				Logger.log(TAG, "使用服务 " + serverInfo);
			} else {
				Logger.log(TAG, "由于没有可用的后台服务，或者后台服务延迟超过200毫秒，使用默认的服务"
						+ config.getServer());
				serverInfo = config.getServer();
			}
		}

		return serverInfo;

	}

	/**
	 * Snapshots the list and starts one LatencyProbe per entry so all servers are measured at
	 * once. It blocks until the counter reaches the snapshot size, then sorts the live list by
	 * delay. The manager's monitor is held throughout, so fetchServers cannot change the list
	 * mid-round, which lasts about as long as the slowest probe.
	 */
	public final synchronized void probeAll() {
		if (servers == null || servers.size() == 0) {
			return;
		}
		long startTime = System.currentTimeMillis();
		ServerInfo[] today;

		synchronized (servers) {
			today = (ServerInfo[]) servers.toArray(new ServerInfo[servers
					.size()]);
		}

		CompletionCounter counter = new CompletionCounter(this, 0, today.length);

		if (today != null) {
			for (ServerInfo info : today) {
				LatencyProbe proble = new LatencyProbe(this, info, counter);
				proble.start();
			}
		}

		// Wait until every probe thread has reported back
		try {
			synchronized (counter) {
				while (!counter.isComplete()) {
					// Probes increment and notifyAll under this same monitor, so the loop rechecks
					// after each report and cannot miss the last one.
					counter.wait();
				}
			}
		} catch (Exception e) {
			Logger.logError(TAG, "", e);
		}

		synchronized (servers) {
			Collections.sort(servers, comparator);
		}

		if (today != null) {
			for (ServerInfo serverInfo : today) {
				Logger.log(TAG, "检测结果：" + serverInfo.getHost() + ":"
						+ serverInfo.getPort() + "-" + serverInfo.getDelay());
				AppLog.log("检测结果：" + serverInfo.getHost() + ":"
						+ serverInfo.getPort() + "-" + serverInfo.getDelay());
			}
		}
		long endTime = System.currentTimeMillis();
		Logger.log(TAG, "检测完毕,共" + servers.size() + "个服务器,耗时："
				+ (endTime - startTime) + "毫秒");
	}

	public final ReaderParams getConfig() {
		return config;
	}

	public final synchronized void startBackground() {
		// Only the first call starts a thread; notStarted is cleared first so BackgroundMonitor
		// does not exit on its first check.
		if (this.notStarted) {
			this.notStarted = false;
			BackgroundMonitor bg_monitor = new BackgroundMonitor(this);
			bg_monitor.start();
		}
	}

	private BroadcastReceiver networkReceiver = new NetworkReceiver(this);
}
