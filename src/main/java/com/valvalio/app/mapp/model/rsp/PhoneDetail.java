/*
 * Holds two lists that can only be read: Property entries and Sku entries. Each Sku carries its
 * own property list.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

import lombok.Getter;

@Getter
public class PhoneDetail extends GXCBody {
	private List<Property> propertyList;
	private List<Sku> skuList;
}
