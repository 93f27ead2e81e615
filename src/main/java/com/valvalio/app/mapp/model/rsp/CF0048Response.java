/*
 * Holds isRealName and a customer name, number and address, which can only be read. isRealName is
 * a String, so its getter is getIsRealName.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class CF0048Response extends GXCBody {
	private String isRealName;
	private String custName;
	private String custNo;
	private String custAddr;
}
