/*
 * Holds eight String fields and two int paging fields, all of which can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0041Request extends GXCBody {
	private String orderCode;
	private String phone;
	private String certNum;
	private String developCode;
	private String telePhoneOrderId;
	private String enterWorker;
	private String orderTypeResult;
	private String orderResult;
	/**
	 * The ints default to 0 when never set, while the unset Strings stay null.
	 */
	private int start;
	private int count;
}
