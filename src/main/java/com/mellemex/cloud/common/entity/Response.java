/*
 * Holds a login status and a server list behind getters only; no constructor or setter in this
 * class assigns them.
 */
package com.mellemex.cloud.common.entity;

import java.util.List;

/**
 * 设备登录应答：status为0时servers是可用的解码服务器
 */
public class Response {
	private int status;
	private List<Server> servers;

	public int getStatus() {
		return status;
	}

	public List<Server> getServers() {
		return servers;
	}
}
