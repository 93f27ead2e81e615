/*
 * A body with queryType and userCode, written only through Lombok-generated setters.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class C0002Request extends GXCBody {
	private String queryType;
	private String userCode;
}
