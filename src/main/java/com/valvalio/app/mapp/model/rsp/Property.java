/*
 * Property that can be read, with a list of PropertyValue id and value pairs. Only propertyName
 * and the nested pair can be set.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class Property extends GXCBody {
	private String propertyId;
	@Setter private String propertyName;
	/**
	 * Starts as an empty ArrayList, so a fresh Property returns an empty list, not null.
	 */
	private List<PropertyValue> propertyValueList = new ArrayList<PropertyValue>();

	@Getter @Setter
	public static class PropertyValue implements Serializable {
		private String propertyValueId;
		private String propertyValue;
	}
}
