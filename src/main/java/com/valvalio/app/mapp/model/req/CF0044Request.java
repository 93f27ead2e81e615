/*
 * Pairs an iccid with a status string; both can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0044Request extends GXCBody {
	private String iccid;
	private String status;
}
