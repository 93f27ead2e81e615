/*
 * A plain holder that binds the library's IMappDatapackage to this app's header and body types, so
 * any GXCBody subclass can travel as the body.
 */
package com.valvalio.app.mapp.model;

import com.valvalio.butterfly.mapp.core.model.IMappDatapackage;

/**
 * The {header, body} package sent to and read back from the server.
 */
public class GXCDatapackage implements IMappDatapackage<GXCHeader, GXCBody> {
	private GXCHeader header;
	private GXCBody body;

	public GXCHeader getHeader() {
		return header;
	}

	public void setHeader(GXCHeader header) {
		this.header = header;
	}

	public GXCBody getBody() {
		return body;
	}

	public void setBody(GXCBody body) {
		this.body = body;
	}
}
