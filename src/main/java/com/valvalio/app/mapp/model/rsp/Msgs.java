/*
 * Describes one outgoing message with its targeting fields (province, city, third- and
 * fourth-level departments and staff) plus title, type, level, link, description, content and
 * start time. Every field, level and type included, is a String, so unlike CF0038Response.Message
 * no value defaults to 0; unset fields are null. Accessors keep the field names verbatim after the
 * get or set prefix, lower-case first letter and underscores included.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

public class Msgs  extends GXCBody{
	/**
	 * 唯一标示
	 */
	private String msg_id;
	/**
	 * 0：为提醒1：警告类型
	 */
	private String msg_level;
	/**
	 * 发送厅员工id
	 */
	private String staff_id;
	/**
	 * 接收省份
	 */
	private String to_privince;
	/**
	 *接收 城市
	 * 
	 */
	private String to_city;
	
	/**
	 *接收三级部门
	 * 
	 */
	private String to_district;
	/**
	 *接受的四级部门
	 */
	private String to_officeid;
	/**
	 *接受的员工
	 */
	private String to_staff_id;
	/**
	 * 消息主题
	 */
	private String msg_title;
	/**
	 * 0:警告内容，
	 */
	private String msg_type;

	/**
	 * 点击的跳转链接
	 */
	private String clickUrl;

	/**
	 * 消息描述
	 */	
	private String msg_desc;
	
	/**
	 * 消息正文
	 */
	private String msg_content;
	/**
	 * 开始时间
	 */
	private String begin_time;
	
	
	/**
	 * With a lower-case letter after "get", bean-style tools that strip the prefix see property
	 * names equal to the field names, such as msg_id; renaming to camel case would change those
	 * names.
	 */
	public String getmsg_id() {
		return msg_id;
	}
	public void setmsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
	public String getmsg_level() {
		return msg_level;
	}
	
	public void setmsg_level(String msg_level) {
		this.msg_level = msg_level;
	}
	public String getstaff_id() {
		return staff_id;
	}
	public void setstaff_id(String staff_id) {
		this.staff_id = staff_id;
	}
	/**
	 * The spelling to_privince runs through the field and both accessors, so any name-based
	 * mapping uses it as written.
	 */
	public String getto_privince() {
		return to_privince;
	}
	public void setto_privince(String to_privince) {
		this.to_privince = to_privince;
	}
	public String getto_city() {
		return to_city;
	}
	public void setto_city(String to_city) {
		this.to_city = to_city;
	}
	public String getto_district() {
		return to_district;
	}
	public void setto_district(String to_district) {
		this.to_district = to_district;
	}
	public String getto_officeid() {
		return to_officeid;
	}
	public void setto_officeid(String to_officeid) {
		this.to_officeid = to_officeid;
	}
	public String getto_staff_id() {
		return to_staff_id;
	}
	public void setto_staff_id(String to_staff_id) {
		this.to_staff_id = to_staff_id;
	}
	public String getmsg_title() {
		return msg_title;
	}
	public void setmsg_title(String msg_title) {
		this.msg_title = msg_title;
	}
	/**
	 * msg_type is text here, while CF0038Response.Message stores its msg_type as an int.
	 */
	public String getmsg_type() {
		return msg_type;
	}
	public void setmsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
	
	public String getclickUrl() {
		return clickUrl;
	}
	public void setclickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	public String getmsg_desc() {
		return msg_desc;
	}
	public void setmsg_desc(String msg_desc) {
		this.msg_desc = msg_desc;
	}
	public String getmsg_content() {
		return msg_content;
	}
	public void setmsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
	public String getbegin_time() {
		return begin_time;
	}
	public void setbegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	
}
