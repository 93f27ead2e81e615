/*
 * Can only be set; the order is named by orderCode alone.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

/** The progress of one order. */
@Setter
public class CF0052Request extends GXCBody {
	private String orderCode;
}
