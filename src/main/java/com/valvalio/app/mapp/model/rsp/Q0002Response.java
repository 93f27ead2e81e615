/*
 * Carries the data for a home page: a UserInfo object, several click-response strings for the
 * images and the level and detail taps, and two lists of HomeItem entries. The items list serves
 * the main layout and settingItems the settings layout, each held in its own field. Each click
 * field is a String, so its meaning is left to whatever reads it.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

public class Q0002Response extends GXCBody {
	/*********************************************************** 消费数据 开始 ******************************************************************/
	/** 用户信息 */
	private UserInfo userInfo;
	/** 第2张图点击响应事件 */
	private String logoClick;
	/** 第3张图点击响应事件 */
	private String moenyTodayClick;
	/** 第4张图点击响应事件 */
	private String fansTodayClick;
	/** 第5张图点击响应事件 */
	private String settingClick;
	/*********************************************************** 消费数据  结束 ******************************************************************/
	
	/*********************************************************** 功能数据 开始 ******************************************************************/
	/** 不达到最大等级，显示等级点击响应事件 */
	private String levelClick;
	/** 点击明细数（新增）的响应事件 */
	private String detailClick;
	/** 功能列表数据源（主版） */
	private List<HomeItem> items;
	/** 功能列表数据源（设置版） */
	private List<HomeItem> settingItems;
	
	/**
	 * userInfo is stored by reference and is null until set, so callers reading its fields should
	 * check it first.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public String getLogoClick() {
		return logoClick;
	}
	public void setLogoClick(String logoClick) {
		this.logoClick = logoClick;
	}
	/**
	 * The accessors keep the field's spelling moenyTodayClick, so any name-based mapping must use
	 * that form.
	 */
	public String getMoenyTodayClick() {
		return moenyTodayClick;
	}
	public void setMoenyTodayClick(String moenyTodayClick) {
		this.moenyTodayClick = moenyTodayClick;
	}
	public String getFansTodayClick() {
		return fansTodayClick;
	}
	public void setFansTodayClick(String fansTodayClick) {
		this.fansTodayClick = fansTodayClick;
	}
	public String getSettingClick() {
		return settingClick;
	}
	public void setSettingClick(String settingClick) {
		this.settingClick = settingClick;
	}
	public String getLevelClick() {
		return levelClick;
	}
	public void setLevelClick(String levelClick) {
		this.levelClick = levelClick;
	}
	public String getDetailClick() {
		return detailClick;
	}
	public void setDetailClick(String detailClick) {
		this.detailClick = detailClick;
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<HomeItem> getItems() {
		return items;
	}
	public void setItems(List<HomeItem> items) {
		this.items = items;
	}
	/**
	 * The same holds for settingItems, and a null list means none was set.
	 */
	public List<HomeItem> getSettingItems() {
		return settingItems;
	}
	public void setSettingItems(List<HomeItem> settingItems) {
		this.settingItems = settingItems;
	}
	/*********************************************************** 功能数据 结束 ******************************************************************/
}
