/*
 * Number record of seven strings that can only be read. The underscore names give getters such as
 * getLocal_net and getIs_black.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class SvcNumberProperty extends GXCBody {
	private String svcNum;
	private String areaCode;
	private String localname;
	private String local_net;
	private String net_type;
	private String product;
	private String is_black;
}
