/*
 * Holds cssOrderId and menu_id strings, which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class YX001Response extends GXCBody {
	private String cssOrderId;
	private String menu_id;
}
