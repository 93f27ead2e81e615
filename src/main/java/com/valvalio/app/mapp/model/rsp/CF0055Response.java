/*
 * Holds a single respCode string, which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class CF0055Response extends GXCBody {
	private String respCode;
}
