/*
 * Has the same three fields as Q0013Response: flag, agency and agencyEffectMsg, which can only be
 * read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class Q0014Response extends GXCBody {
	private String flag;
	private String agency;
	private String agencyEffectMsg;
}
