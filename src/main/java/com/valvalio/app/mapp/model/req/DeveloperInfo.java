/*
 * Developer record whose fields can only be set. It is not a GXCBody, and YX001Request holds a
 * list of them.
 */
package com.valvalio.app.mapp.model.req;

import lombok.Setter;

@Setter
public class DeveloperInfo {
	private String developerId;
	private String developerName;
	private String developerPhone;
	private String agentChannelId;
}
