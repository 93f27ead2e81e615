/*
 * Keeps the manager's server list current and ranked from a background loop. While the manager is
 * started it waits for a connected network, waking every three seconds or when NetworkReceiver
 * notifies the shared lock. Once connected, it refetches the list after staleAfterMs has passed,
 * saving the result or falling back to the saved copy. It reprobes latencies once probeIntervalMs
 * has passed. Between rounds it waits up to a minute on the same lock, so a network change cuts
 * the pause short, and all timing state lives in ReaderManager fields that NetworkReceiver also
 * resets.
 */
package app.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

final class BackgroundMonitor extends Thread {

	public BackgroundMonitor(ReaderManager manager) {
		super();
		this.manager = manager;
		setName("BACKGROUND-NET-CHACK-THREAD");
	}

	public final void run() {
		boolean net;
		try {
			while (true) {
				do {
					// Checked on every pass, so the thread ends within one wait period once
					// notStarted is true.
					if (manager.notStarted) {
						Logger.log(ReaderManager.TAG, "退出管控系统");
						return;
					}

					net = false;
					// With no context the network counts as down, so the preference access further
					// on only runs when context is set.
					if (manager.context != null) {
						ConnectivityManager cmg = (ConnectivityManager) manager.context
								.getSystemService(Context.CONNECTIVITY_SERVICE);

						NetworkInfo info = cmg.getActiveNetworkInfo();
						if (info != null && info.isAvailable()) {
							net = info.isConnected();
						}
					}
					if (!net) {
						// NetworkReceiver wakes this when the network comes back
						synchronized (manager.lock) {
							// An interrupt here is not caught locally; it reaches the outer catch
							// and ends the thread.
							manager.lock.wait(3000L);
						}
					}
				} while (!net);

				try {
					sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				long currentTime = System.currentTimeMillis();
				// lastRefreshTime starts at 0, so the first connected pass always fetches; with
				// the default ten minutes, a refresh at time t falls due again after t + 600000
				// ms.
				if (currentTime - manager.lastRefreshTime > manager.staleAfterMs) {

					manager.fetchServers(false);

					// fetchServers keeps the old list on failure, so the saved copy is loaded only
					// when no list is held at all.
					if (manager.servers == null || manager.servers.size() <= 0) {
						// Fall back to the list saved from the last successful fetch
						String json_str = manager.context
								.getSharedPreferences(
										"READERMANAGER_SERVER_LIST", Context.MODE_PRIVATE)
								.getString("SERVER", "");
						if (!"".equals(json_str)) {
							JSONArray jsonArray = JSON.parseArray(json_str);
							manager.servers = new ArrayList();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								ServerInfo serverInfo = new ServerInfo();
								serverInfo.setHost(jsonObject.getString("host"))
										.setPort(jsonObject.getIntValue("port"))
										.setManagePort(
												jsonObject.getIntValue("mport"));
								manager.servers.add(serverInfo);
							}
							Logger.log(ReaderManager.TAG, "成功加载本地数据");
							AppLog.log("成功加载本地数据");
						}
					} else {
						// Save the fetched list locally
						if (manager.context != null) {
							JSONArray jsonArray = new JSONArray();
							Iterator it = manager.servers.iterator();
							while (it.hasNext()) {
								ServerInfo serverInfo = (ServerInfo) it.next();
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("host", serverInfo.getHost());
								jsonObject.put("port", serverInfo.getPort());
								jsonObject.put("mport",
										serverInfo.getManagePort());
								jsonArray.add(jsonObject);
							}
							SharedPreferences.Editor editor = manager.context.getSharedPreferences(
											"READERMANAGER_SERVER_LIST", Context.MODE_PRIVATE).edit();
							editor.putString("SERVER", jsonArray.toJSONString());
							editor.commit();
						}
					}

					// Set whether or not the fetch succeeded, so a failed fetch is retried only
					// after another stale period unless NetworkReceiver zeroes this.
					manager.lastRefreshTime = System.currentTimeMillis();
				}

				currentTime = System.currentTimeMillis();
				if (currentTime - manager.lastProbeTime > manager.probeIntervalMs) {
					manager.probeAll();
					manager.lastProbeTime = System.currentTimeMillis();
				}

				try {
					synchronized (manager.lock) {
						manager.lock.wait(60000L);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.log(ReaderManager.TAG, "退出管控系统");
	}

	private ReaderManager manager;
}
