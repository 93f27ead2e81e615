/*
 * Holds a single user code, which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class C0003Response extends GXCBody {
	private String userCode;
}
