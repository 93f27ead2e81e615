/*
 * Holds jgid and a session id, which can only be set; it is used by JsonService.requestQ0014.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class Q0014Request extends GXCBody {
	private String jgid;
	private String sessionId;
}
