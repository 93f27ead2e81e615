/*
 * Holds an operater and a remarkDesc, which can only be read; OrderData holds a list of these.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class UniOrderRemark extends GXCBody {
	private String operater;
	private String remarkDesc;
}
