/*
 * Assembles one product's detail data: image URLs, name, description, sales count, gifts, a
 * full-detail URL, an evaluation summary, recommended items, two prices, developer ID, product
 * type, inventory, a product URL, an external link and a product ID. Unlike NetworkDetail, images
 * come as a list of strings rather than one comma-joined string. Prices, counts and inventory are
 * Strings, so comparing or summing them needs parsing by the caller.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

public class ProductDetail extends GXCBody {
	/**
	 * 图片的url
	 */
	private List<String> imgURLs;
/**
 * 套餐名字
 */
	private String name;
	/**
	 * 套餐介绍
	 */
	private String desc;
	/**
	 * 销量
	 */

	private String sellCount;

	
	private List<Gift> gifts;
	
	/**
	 * 详情页的url
	 */
	private String allDetailUrl;
	
	/**
	 * Uses the same EvaluateResult type that NetworkDetail holds as assess.
	 */
	private EvaluateResult evaluateResult;
	
	private List<MaybeYourLiker> maybeYourLiker;

	/**
	 * 原价
	 */
	private String discountPrice;
	
	/**
	 * 活动价
	 */
	private String sailPrice;
	/**
	 * 厅的id
	 */
	
	
	private String developerId;
	
	/**
	 * 产品类型
	 */
	private String proDuctTypeId;
	/**
	 *库存 
	 */
	private String totalInventory;
	
	/**
	 * 该产品对应的url以便刷脸
	 */
	private String productUrl;
	
	/**
	 * 易外宝链接
	 */
	private String yiWaiBaoLink;
	/**
	 * 商品表的pruduct_id
	 */
	private String productId;




	/**
	 * The list returned is the same object the setter received, so changes a caller makes to it
	 * affect this instance.
	 */
	public List<String> getImgURLs() {
		return imgURLs;
	}

	public void setImgURL(List<String> imgURLs) {
		this.imgURLs = imgURLs;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSellCount() {
		return sellCount;
	}

	public void setSellCount(String sellCount) {
		this.sellCount = sellCount;
	}

	public List<Gift> getGifts() {
		return gifts;
	}

	public void setGifts(List<Gift> gifts) {
		this.gifts = gifts;
	}

	public String getAllDetailUrl() {
		return allDetailUrl;
	}

	public void setAllDetailUrl(String allDetailUrl) {
		this.allDetailUrl = allDetailUrl;
	}

	public EvaluateResult getEvaluateResult() {
		return evaluateResult;
	}

	public void setEvaluateResult(EvaluateResult evaluateResult) {
		this.evaluateResult = evaluateResult;
	}

	public List<MaybeYourLiker> getMaybeYourLiker() {
		return maybeYourLiker;
	}

	public void setMaybeYourLiker(List<MaybeYourLiker> maybeYourLiker) {
		this.maybeYourLiker = maybeYourLiker;
	}
	/**
	 * Both prices are plain strings, and nothing here orders them or checks that one is below the
	 * other.
	 */
	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getSailPrice() {
		return sailPrice;
	}

	public void setSailPrice(String sailPrice) {
		this.sailPrice = sailPrice;
	}

	public String getDeveloperId() {
		return developerId;
	}

	public void setDeveloperId(String developerId) {
		this.developerId = developerId;
	}

	public String getProDuctTypeId() {
		return proDuctTypeId;
	}

	public void setProDuctTypeId(String proDuctTypeId) {
		this.proDuctTypeId = proDuctTypeId;
	}

	/**
	 * Inventory is text, so a stock check must parse it and decide how to treat null or
	 * non-numeric values.
	 */
	public String getTotalInventory() {
		return totalInventory;
	}

	public void setTotalInventory(String totalInventory) {
		this.totalInventory = totalInventory;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}
	
	

	public String getYiWaiBaoLink() {
		return yiWaiBaoLink;
	}

	public void setYiWaiBaoLink(String yiWaiBaoLink) {
		this.yiWaiBaoLink = yiWaiBaoLink;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	
}
