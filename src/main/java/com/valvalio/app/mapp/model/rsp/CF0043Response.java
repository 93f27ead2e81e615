/*
 * Holds respCode, respDesc and IMSI, which can only be read; Lombok names the last getter getIMSI.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class CF0043Response extends GXCBody {
	private String respCode;
	private String respDesc;
	private String IMSI;
}
