/*
 * Generic over the header and body types: the body type must implement IBody, while the header
 * type is unconstrained.
 */
package com.valvalio.butterfly.mapp.core.model;

/**
 * A request or response package: one header and one body.
 */
public interface IMappDatapackage<H, B extends IBody> {

	H getHeader();

	void setHeader(H header);

	B getBody();

	void setBody(B body);
}
