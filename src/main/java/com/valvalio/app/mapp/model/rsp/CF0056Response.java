/*
 * Holds a respCode plus a title, content, icon and URL for sharing, all of which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class CF0056Response extends GXCBody {
	private String respCode;
	private String shareTitle;
	private String shareContent;
	private String shareIcon;
	private String shareUrl;
}
