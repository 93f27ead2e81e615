/*
 * Holds two strings that can only be set; phoneNum stays null, not empty, until its setter is
 * called.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

/** Free numbers for a product; phoneNum: digits the number must contain (may be empty). */
@Setter
public class CF0025Request extends GXCBody {
	private String productId;
	private String phoneNum;
}
