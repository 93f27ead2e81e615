/*
 * Holds a user code, a menu id and fromSource, which can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class S0003Request extends GXCBody {
	private String userCode;
	private String menuId;
	private String fromSource;
}
