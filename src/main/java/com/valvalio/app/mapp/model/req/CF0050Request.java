/*
 * Holds code, phoneNo and type strings, which can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0050Request extends GXCBody {
	private String code;
	private String phoneNo;
	private String type;
}
