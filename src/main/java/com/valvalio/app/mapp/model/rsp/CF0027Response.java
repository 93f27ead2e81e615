/*
 * Holds payInfo, which can only be read; here it is a single string, not a nested object as in the
 * request.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class CF0027Response extends GXCBody {
	private String payInfo;
}
