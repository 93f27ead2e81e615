/*
 * Holds four strings that can only be set.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0042Request extends GXCBody {
	private String methodType;
	private String svcNum;
	private String yzCode;
	private String cDCardId;

	/**
	 * Lombok generates no setter of its own for cDCardId, because this method has the same name
	 * when case is ignored.
	 */
	public void setcDCardId(String cDCardId) {
		this.cDCardId = cDCardId;
	}
}
