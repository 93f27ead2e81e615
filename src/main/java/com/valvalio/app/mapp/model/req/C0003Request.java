/*
 * A body carrying userCode, passWd and type, set through Lombok-generated setters.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class C0003Request extends GXCBody {
	private String userCode;
	private String passWd;
	private String type;
}
