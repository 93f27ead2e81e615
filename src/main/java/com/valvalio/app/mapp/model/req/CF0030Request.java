/*
 * Holds paging fields that can only be set. pageIndex and pageCount are Strings, not ints, unlike
 * the start and count of CF0041Request.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class CF0030Request extends GXCBody {
	private String pageIndex;
	private String productId;
	private String pageCount;
	private String productType;
}
