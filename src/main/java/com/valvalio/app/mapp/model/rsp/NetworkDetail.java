/*
 * Assembles the data for one network package: images, name, description, price, sales count,
 * gifts, an evaluation summary, recommended items, developer and template IDs, payment options,
 * SKU, product type and a full-detail URL. It nests Gift, EvaluateResult and MaybeYourLiker
 * objects rather than copying their fields. All scalar values are Strings, and every list is
 * stored by reference, so edits to a list passed to a setter show through the getter.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

public class NetworkDetail extends GXCBody {
	/**
	 * 套餐的图片多图加逗号均是URL
	 */
	private String networkImgURL;
/**
 * 套餐名字
 */
	private String networkName;
	/**
	 * 套餐介绍
	 */
	private String networkDesc;
	/**
	 * 套餐月租金
	 */
	private String networkPrice;

	/**
	 * 销量
	 */

	private String networkSellCount;

	private List<Gift> gifts;
	
	/**
	 * The evaluation summary is named assess here, while ProductDetail calls the same
	 * EvaluateResult type evaluateResult, so mapping code must use each class's own name.
	 */
	private EvaluateResult assess;
	
	/**
	 * Recommended items sit under linkPro here, but under maybeYourLiker in ProductDetail.
	 */
	private List<MaybeYourLiker> linkPro;
	/**
	 * 供应厅开发人员ID
	 */
	private String developerId;

	/**
	 * 
	 * 供应厅模板ID
	 */

	private String moduleId;

	/**
	 * 缴费方式
	 */
	private List<Area>  cardOrderKeyValuelist;

	/**
	 * 套餐skuID
	 */
	private String skuId;
	
	/**
	 * 套餐类型
	 */
	private String proDuctTypeId;
	
	
	   /**
	    * 套餐详情页
	    */
	private String packageAllDetailUrl;

	public String getNetworkImgURL() {
		return networkImgURL;
	}

	public void setNetworkImgURL(String networkImgURL) {
		this.networkImgURL = networkImgURL;
	}

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public String getNetworkDesc() {
		return networkDesc;
	}

	public void setNetworkDesc(String networkDesc) {
		this.networkDesc = networkDesc;
	}

	public String getNetworkPrice() {
		return networkPrice;
	}

	public void setNetworkPrice(String networkPrice) {
		this.networkPrice = networkPrice;
	}

	public String getNetworkSellCount() {
		return networkSellCount;
	}

	public void setNetworkSellCount(String networkSellCount) {
		this.networkSellCount = networkSellCount;
	}

	public List<Gift> getGifts() {
		return gifts;
	}

	public void setGifts(List<Gift> gifts) {
		this.gifts = gifts;
	}

	public EvaluateResult getAssess() {
		return assess;
	}

	public void setAssess(EvaluateResult assess) {
		this.assess = assess;
	}

	public List<MaybeYourLiker> getLinkPro() {
		return linkPro;
	}

	public void setLinkPro(List<MaybeYourLiker> linkPro) {
		this.linkPro = linkPro;
	}

	public String getDeveloperId() {
		return developerId;
	}

	public void setDeveloperId(String developerId) {
		this.developerId = developerId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	
	
	
	/**
	 * The payment-method list reuses the Area element type, and nothing here checks its content.
	 */
	public List<Area> getCardOrderKeyValuelist() {
		return cardOrderKeyValuelist;
	}

	public void setCardOrderKeyValuelist(List<Area> cardOrderKeyValuelist) {
		this.cardOrderKeyValuelist = cardOrderKeyValuelist;
	}
	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	/**
	 * proDuctTypeId keeps its capital D in both accessors, matching ProductDetail.
	 */
	public String getProDuctTypeId() {
		return proDuctTypeId;
	}

	public void setProDuctTypeId(String proDuctTypeId) {
		this.proDuctTypeId = proDuctTypeId;
	}

	public String getPackageAllDetailUrl() {
		return packageAllDetailUrl;
	}

	public void setPackageAllDetailUrl(String packageAllDetailUrl) {
		this.packageAllDetailUrl = packageAllDetailUrl;
	}
	
	
}
