/*
 * Holds a list of Evaluate entries that can only be read. Each entry has the evaluating user,
 * content, stars, time, reply name and reply content, all as strings.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

@Getter
public class CF0030Response extends GXCBody {
	private List<Evaluate> evaluates;

	@Getter
	public static class Evaluate implements Serializable {
		private String evaluateUser;
		private String evaluateContent;
		private String evaluatesStar;
		private String evalateTime;
		private String replyName;
		private String replyContent;
	}
}
