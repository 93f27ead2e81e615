/*
 * Wraps a single UserInfo object, which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class S0002Response extends GXCBody {
	private UserInfo userInfo;
}
