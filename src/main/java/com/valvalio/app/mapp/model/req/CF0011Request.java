/*
 * Holds three identifier strings, id, modelId and developerId, which can be set but have no
 * getters.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0011Request extends GXCBody {
	private String id;
	private String modelId;
	private String developerId;
}
