/*
 * Request whose setters are all written by hand and named set plus the exact field name, as in
 * setfeeback_type, not the capitalized form Lombok would generate. There are no getters.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

public class YX003Request extends GXCBody {
	private String feeback_type;
	private String feeback_detail;
	private String use_sys;
	private String user_id;

	public void setfeeback_type(String feeback_type) {
		this.feeback_type = feeback_type;
	}

	public void setfeeback_detail(String feeback_detail) {
		this.feeback_detail = feeback_detail;
	}

	public void setuse_sys(String use_sys) {
		this.use_sys = use_sys;
	}

	public void setuser_id(String user_id) {
		this.user_id = user_id;
	}
}
