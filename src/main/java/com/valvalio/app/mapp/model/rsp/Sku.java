/*
 * Sku record that can only be read. Its prices, inventory and ginsengPremium are strings, not
 * numbers, and it holds its own list of Property entries.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

import lombok.Getter;

@Getter
public class Sku extends GXCBody {
	private String skuId;
	private String discountPrice;
	private String sailPrice;
	private String inventory;
	private String ginsengPremium;
	private List<Property> propertyList;
}
