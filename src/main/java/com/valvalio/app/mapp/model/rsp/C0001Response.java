/*
 * Holds version, requiredVersion, download and remark strings, which can only be read; the
 * versions are text, not numbers.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class C0001Response extends GXCBody {
	private String version;
	private String requiredVersion;
	private String download;
	private String remark;
}
