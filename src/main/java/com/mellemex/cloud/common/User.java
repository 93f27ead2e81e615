/*
 * Serializable record of one ID card read: most fields are public and set directly, with a few
 * accessors beside them.
 */
package com.mellemex.cloud.common;

import java.io.Serializable;

/**
 * 身份证信息
 */
public class User implements Serializable {
	/**
	 * A fixed value lets stored instances deserialize as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String name;
	public int sex;
	public String sexL;
	public int nation;
	public String nationL;
	public String brithday;
	public String address;
	public String id;
	public String issue;
	public String exper;   //有效期起始
	public String exper2;  //有效期截止
	public String date;    //读卡时间
	public String guid;    //卡序列号
	public byte[] headImg; //照片 PNG

	public void setDate(String date) {
		this.date = date;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getExper2() {
		return exper2;
	}
}
