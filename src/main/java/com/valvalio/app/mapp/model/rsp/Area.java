/*
 * Holds a code and name pair that can only be read; it is the element of the CF0009Response and
 * CF0029Response lists.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class Area extends GXCBody {
	private String areaCode;
	private String areaName;
}
