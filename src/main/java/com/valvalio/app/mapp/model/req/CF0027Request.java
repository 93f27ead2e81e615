/*
 * Request body that nests an order code and its pay type and way two levels deep: orderInfo, then
 * payInfo. Every level can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import java.io.Serializable;

import lombok.Setter;

@Setter
public class CF0027Request extends GXCBody {
	private OrderInfo orderInfo;

	@Setter
	public static class OrderInfo implements Serializable {
		private String orderCode;
		private PayInfomation payInfo;
	}

	@Setter
	public static class PayInfomation implements Serializable {
		private String payType;
		private String payWay;
	}
}
