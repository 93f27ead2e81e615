/*
 * Holds only a session id; JsonService.requestQ0013 passes it on with code q0013.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Setter;

@Setter
public class Q0013Request extends GXCBody {
	private String sessionId;
}
