/*
 * Orders servers by ascending measured delay, so failed probes at Integer.MAX_VALUE sort last.
 */
package app.env;

import java.util.Comparator;

final class ServerComparator implements Comparator {
	ServerComparator(ReaderManager manager) {
	}

	public final int compare(Object first, Object second) {
		ServerInfo firstServer = (ServerInfo) first;
		ServerInfo secondServer = (ServerInfo) second;
		return firstServer.getDelay() - secondServer.getDelay();
	}
}
