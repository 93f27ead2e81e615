/*
 * Holds a user code and passWd, which can only be set; it is passed to JsonService.requestQ0012.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class Q0012Request extends GXCBody {
	private String userCode;
	private String passWd;
}
