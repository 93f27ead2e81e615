/*
 * Holds four strings that can only be set; maxRows is held as text, not as a number.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0029Request extends GXCBody {
	private String city;
	private String addrInfo;
	private String maxRows;
	private String woRhflag;
}
