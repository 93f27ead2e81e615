/*
 * Holds a single shareKey string, which can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0056Request extends GXCBody {
	private String shareKey;
}
