package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

public class YX002Request extends GXCBody {
	private String operatorId;

	public void setoperatorId(String operatorId) {
		this.operatorId = operatorId;
	}
}
