/*
 * Ties a module id and giftOrInstruction text to four detail parts, all of which can only be read.
 * netDetail is typed NetworkDetail, and simDetail wraps a whole CF0024Response.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class CF0011Response extends GXCBody {
	private String moduleId;
	private String giftOrInstruction;
	private ProductDetail productDetail;
	private PhoneDetail phoneDetail;
	private SimDetail simDetail;
	private NetworkDetail netDetail;
}
