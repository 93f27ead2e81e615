/*
 * Request body built from three nested parts: address, payment and product details. Each part can
 * only be set and is Serializable on its own. A part that is never set stays null.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import java.io.Serializable;

import lombok.Setter;

@Setter
public class CF0026Request extends GXCBody {
	private AddrInfo addrInfo;
	private PayInfo payInfo;
	private ProductInfo productInfo;

	@Setter
	public static class AddrInfo implements Serializable {
		private String name;
		private String phoneNum;
		private String cityId;
		private String address;
		private String cityName;
	}

	/**
	 * Has the same two fields as CF0027Request.PayInfomation, but it is a separate type, so
	 * neither can stand in for the other.
	 */
	@Setter
	public static class PayInfo implements Serializable {
		private String payType;
		private String payWay;
	}

	@Setter
	public static class ProductInfo implements Serializable {
		private String moduleId;
		private String modeCode;
		private String productId;
		private String skuId;
		private String certName;
		private String certNum;
		private String cardNum;
		private String pkgId;
		private String remark;
		private String tablepkgId;
	}
}
