/*
 * Serializable, and every subclass inherits that along with the expand map.
 */
package com.valvalio.app.mapp.model;

import com.valvalio.butterfly.mapp.core.model.IBody;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of every request and response body. expand carries extra values, such as the screen's
 * "params".
 */
public class GXCBody implements IBody, Serializable {
	/**
	 * Null until setExpand is called.
	 */
	private Map<String, Object> expand;

	public Map<String, Object> getExpand() {
		return expand;
	}

	public void setExpand(Map<String, Object> expand) {
		this.expand = expand;
	}
}
