/*
 * Holds a list of Msgs entries, which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

import lombok.Getter;

@Getter
public class YX002Response extends GXCBody {
	private List<Msgs> msgs;
}
