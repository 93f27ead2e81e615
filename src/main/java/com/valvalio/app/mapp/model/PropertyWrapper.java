/*
 * buildWrapper returns a wrapper holding an empty Property ready to fill; selectedId stays null
 * until set.
 */
package com.valvalio.app.mapp.model;

import com.valvalio.app.mapp.model.rsp.Property;

import java.io.Serializable;

/**
 * A property row on screen with the value id the user picked.
 */
public class PropertyWrapper implements Serializable {
	public Property property;
	public String selectedId;

	public static PropertyWrapper buildWrapper() {
		PropertyWrapper wrapper = new PropertyWrapper();
		wrapper.property = new Property();
		return wrapper;
	}
}
