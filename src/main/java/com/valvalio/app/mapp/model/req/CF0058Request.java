/*
 * Holds orderId, orderTypeResult and outOrderId strings, which can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0058Request extends GXCBody {
	private String orderId;
	private String orderTypeResult;
	private String outOrderId;
}
