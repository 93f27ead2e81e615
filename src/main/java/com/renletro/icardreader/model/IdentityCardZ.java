package com.renletro.icardreader.model;

/**
 * Plain holder of identity card fields. Every field is public and stays null until it is set.
 */
public class IdentityCardZ {

	/** 姓名
	 */
	public String name;

	/** 性别
	 */
	public String sex;

	/** 民族
	 */
	public String ethnicity;

	/** 出生日期
	 */
	public String birth;

	/** 地址
	 */
	public String address;

	/** 证件号码
	 */
	public String cardNo;

	/** 签发机关
	 */
	public String authority;

	/** 有效期限
	 */
	public String period;

	/** 头像数据
	 */
	public byte[] avatar;
}
