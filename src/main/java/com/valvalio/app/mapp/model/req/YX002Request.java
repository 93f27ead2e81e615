/*
 * Request whose setters come field by field: Lombok generates them for page, size, order_code and
 * express_code, and operatorId has one written by hand.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

public class YX002Request extends GXCBody {
	private String operatorId;
	/** the page asked for (from 1), of size messages; messages of an order or an express code only, when given */
	@Setter
	private int page;
	@Setter
	private int size;
	@Setter
	private String order_code;
	@Setter
	private String express_code;

	public void setoperatorId(String operatorId) {
		this.operatorId = operatorId;
	}
}
