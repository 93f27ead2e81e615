/*
 * Describes one recommended item card with image URLs, a name, a monthly price and a click-through
 * URL; NetworkDetail and ProductDetail each embed a list of them.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

public class MaybeYourLiker extends GXCBody{
	/**
	 * 图片的url多图加逗号
	 */
	private String maybeYourLikerImgUrl;
/**
 * 套餐名字
 */
	private String maybeYourLikerName;
	/**
	 * 套餐月租金
	 */
	private String maybeYourLikerPrice;
	
	/**
	 * 点击图片跳转的url
	 */
	private String clickUrl;


	/**
	 * The image field may hold several URLs in one comma-joined string, and nothing here splits
	 * it, so callers do that themselves.
	 */
	public String getMaybeYourLikerImgUrl() {
		return maybeYourLikerImgUrl;
	}

	public void setMaybeYourLikerImgUrl(String maybeYourLikerImgUrl) {
		this.maybeYourLikerImgUrl = maybeYourLikerImgUrl;
	}

	public String getMaybeYourLikerName() {
		return maybeYourLikerName;
	}

	public void setMaybeYourLikerName(String maybeYourLikerName) {
		this.maybeYourLikerName = maybeYourLikerName;
	}

	/**
	 * The price is text, so formatting and parsing are left to the caller.
	 */
	public String getMaybeYourLikerPrice() {
		return maybeYourLikerPrice;
	}

	public void setMaybeYourLikerPrice(String maybeYourLikerPrice) {
		this.maybeYourLikerPrice = maybeYourLikerPrice;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	
}
