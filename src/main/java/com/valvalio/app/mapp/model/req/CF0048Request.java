/*
 * Holds a single order code, which can be set but has no getter.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0048Request extends GXCBody {
	private String orderCode;
}
