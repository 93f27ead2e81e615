/*
 * Holds five strings that can only be set; woRhflag also appears on CF0029Request and
 * CF0046Request.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0035Request extends GXCBody {
	private String addrId;
	private String cityCode;
	private String moduleId;
	private String version;
	private String woRhflag;
}
