/*
 * Holds an order code, a postUrl and postData, which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class CF0026Response extends GXCBody {
	private String orderCode;
	private String postUrl;
	private String postData;
}
