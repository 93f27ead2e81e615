/*
 * A body with appKey and version; Lombok @Setter generates setters only, with no getters.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class C0001Request extends GXCBody {
	private String appKey;
	private String version;
}
