/*
 * Two PropertyValue constants, each filled by the private build helper with an id and a display
 * name.
 */
package com.valvalio.app.mapp.model;

import com.valvalio.app.mapp.model.rsp.Property.PropertyValue;

/**
 * The two ways to buy a contract phone, as property values: "1" phone only, "2" with contract.
 */
public class ContractTypeProp {
	/**
	 * Static, so the same two instances are handed out every time.
	 */
	public static final PropertyValue PROP_PHONE = build("1", "裸机");
	public static final PropertyValue PROP_CONTRACT = build("2", "合约机");

	private static PropertyValue build(String id, String name) {
		PropertyValue value = new PropertyValue();
		value.setPropertyValueId(id);
		value.setPropertyValue(name);
		return value;
	}
}
