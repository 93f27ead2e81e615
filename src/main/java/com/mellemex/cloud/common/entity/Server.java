/*
 * Holds an IP string and a port. The no-argument constructor leaves ip null and port 0.
 */
package com.mellemex.cloud.common.entity;

/**
 * 解码服务器地址
 */
public class Server {
	private String ip;
	private int port;

	public Server() {
	}

	public Server(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
