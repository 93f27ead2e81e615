/*
 * Thread that measures one server's average round trip and stores it as the server's delay, with
 * failures stored as Integer.MAX_VALUE so they sort last. It then increments the shared counter
 * and wakes probeAll, which is waiting on it.
 */
package app.env;

final class LatencyProbe extends Thread {
	private final CompletionCounter barrier;
	private final ServerInfo server;

	LatencyProbe(ReaderManager rm, ServerInfo server, CompletionCounter barrier) {
		super();
		this.manager = rm;
		this.server = server;
		this.barrier = barrier;
	}

	public final void run() {
		int latency = ReaderManager.measureLatency(this.server, 3);
		this.server.setDelay(latency <= 0 ? Integer.MAX_VALUE : latency);
		Logger.log(ReaderManager.TAG, "网络检测结果  " + server.getHost() + "\t" + latency
				+ "毫秒");
		synchronized (barrier) {
			barrier.increment();
			barrier.notifyAll();
		}
	}

	private ReaderManager manager;
}
