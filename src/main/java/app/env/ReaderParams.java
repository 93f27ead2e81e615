/*
 * Holds reader settings and credentials. Setters return this so calls can be chained, and the
 * class is Serializable.
 */
package app.env;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 阅读器参数配置
 */
public final class ReaderParams implements Serializable {

	private int type;
	private String name;
	private String userId;
	private String password;
	private String cardNo;
	private ServerInfo server;
	/**
	 * No setter changes maxRetries or status, so they stay 3 and -1.
	 */
	private int maxRetries = 3;
	private int status = -1;
	/**
	 * The raw map is returned as is by getExtras, so callers add to and read from this same
	 * instance.
	 */
	private Map extras = new HashMap();

	public final int getStatus() {
		return status;
	}

	public final ReaderParams setType(int type) {
		this.type = type;
		return this;
	}

	public final ReaderParams setName(String name) {
		this.name = name;
		return this;
	}

	public final ReaderParams setServer(ServerInfo server) {
		this.server = server;
		return this;
	}

	public final String getName() {
		return this.name;
	}

	public final ReaderParams setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public final int getType() {
		return type;
	}

	public final ReaderParams setPassword(String password) {
		this.password = password;
		return this;
	}

	public final String getUserId() {
		return userId;
	}

	/**
	 * IdCardReader sets this to the number read from the device, or ten F digits.
	 */
	public final ReaderParams setCardNo(String cardNo) {
		this.cardNo = cardNo;
		return this;
	}

	public final String getPassword() {
		return password;
	}

	public final String getCardNo() {
		return cardNo;
	}

	public final int getMaxRetries() {
		return maxRetries;
	}

	public final Map getExtras() {
		return extras;
	}

	public final ServerInfo getServer() {
		return server;
	}

	/**
	 * Returns the name, which is null until setName is called.
	 */
	public final String toString() {
		return this.name;
	}
}
