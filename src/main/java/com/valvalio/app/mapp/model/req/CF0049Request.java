/*
 * Holds accNo, orderId and phoneNo strings, which can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0049Request extends GXCBody {
	private String accNo;
	private String orderId;
	private String phoneNo;
}
