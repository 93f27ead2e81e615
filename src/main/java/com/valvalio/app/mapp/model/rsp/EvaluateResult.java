/*
 * Groups evaluation tallies (overall, nice, neutral and negative) as strings, so nothing here
 * checks that the three category counts add up to the total.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

public class EvaluateResult  extends GXCBody{

	private String evaluateCount;

	private String evaluateNiceCount;

	/**
	 * These field names end in "Coun", and the accessor names follow them, so any mapping by
	 * accessor name sees this spelling.
	 */
	private String evaluateNeutralCoun;

	private String evaluateNegativeCoun;

	public String getEvaluateCount() {
		return evaluateCount;
	}

	public void setEvaluateCount(String evaluateCount) {
		this.evaluateCount = evaluateCount;
	}

	public String getEvaluateNiceCount() {
		return evaluateNiceCount;
	}

	public void setEvaluateNiceCount(String evaluateNiceCount) {
		this.evaluateNiceCount = evaluateNiceCount;
	}

	public String getEvaluateNeutralCoun() {
		return evaluateNeutralCoun;
	}

	public void setEvaluateNeutralCoun(String evaluateNeutralCoun) {
		this.evaluateNeutralCoun = evaluateNeutralCoun;
	}

	public String getEvaluateNegativeCoun() {
		return evaluateNegativeCoun;
	}

	public void setEvaluateNegativeCoun(String evaluateNegativeCoun) {
		this.evaluateNegativeCoun = evaluateNegativeCoun;
	}

}
