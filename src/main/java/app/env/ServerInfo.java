/*
 * Mutable record of one back-end server with chainable setters: host, service port, a manage port
 * defaulting to 6001, and the delay written by probes. The delay is 0 until first measured and
 * Integer.MAX_VALUE after a failed probe or markServer. toString prints the name unless it is null
 * or blank, and the host otherwise.
 */
package app.env;

import java.io.Serializable;

public final class ServerInfo implements Serializable {

	public final String getHost() {
		return this.host;
	}

	public final ServerInfo setName(String name) {
		this.name = name;
		return this;
	}

	public final ServerInfo setManagePort(int port) {
		this.managePort = port;
		return this;
	}

	public final int getPort() {
		return this.port;
	}

	public final ServerInfo setPort(int port) {
		this.port = port;
		return this;
	}

	public final ServerInfo setHost(String host) {
		this.host = host;
		return this;
	}

	public final int getManagePort() {
		return this.managePort;
	}

	public final ServerInfo setDelay(int dly) {
		this.delay = dly;
		return this;
	}

	public final int getDelay() {
		return this.delay;
	}

	public final String toString() {
		return this.name != null && this.name.trim().length() != 0 ? this.name
				: this.host;
	}

	private String host;
	private int port;
	private String name;
	private int managePort = 6001;
	private int delay;
}
