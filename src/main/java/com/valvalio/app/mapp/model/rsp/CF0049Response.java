/*
 * Holds respCode and respMsg strings, which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class CF0049Response extends GXCBody {
	private String respCode;
	private String respMsg;
}
