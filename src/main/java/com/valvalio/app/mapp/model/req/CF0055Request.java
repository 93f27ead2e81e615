/*
 * Holds an order id and a remark, which can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0055Request extends GXCBody {
	private String orderId;
	private String remark;
}
