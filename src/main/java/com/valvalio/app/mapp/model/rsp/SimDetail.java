/*
 * Wraps a whole CF0024Response as bsuiPkg, which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class SimDetail extends GXCBody {
	private CF0024Response bsuiPkg;
}
