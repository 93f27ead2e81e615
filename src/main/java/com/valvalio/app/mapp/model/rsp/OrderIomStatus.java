/*
 * Has no setter, and holds both the status and its time as plain strings.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

/** One step of an order's progress: what happened and when. */
@Getter
public class OrderIomStatus extends GXCBody {
	private String iomStatus;
	private String iomTime;
}
