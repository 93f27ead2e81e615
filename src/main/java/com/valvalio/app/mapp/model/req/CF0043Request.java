/*
 * Holds an order code, a customer name, number and address, and an iccid, all of which can only be
 * set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0043Request extends GXCBody {
	private String orderCode;
	private String custName;
	private String custNo;
	private String custAddr;
	private String iccid;
}
