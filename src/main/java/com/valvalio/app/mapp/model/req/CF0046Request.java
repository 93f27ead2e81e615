/*
 * Holds six strings that can only be set. net_type keeps its underscore, so the setter Lombok
 * generates for it is setNet_type.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0046Request extends GXCBody {
	private String netEssPkgId;
	private String net_type;
	private String phoneEssPkgId;
	private String tablepkgId;
	private String userType;
	private String woRhflag;
}
