/*
 * Formats item as a percentage of sum, with two decimals or none.
 */
package com.valvalio.QHwoyx.util;

import java.text.DecimalFormat;

public class DigitalCaluateUtil {
	static private DecimalFormat format = new DecimalFormat("##0.00");
	static private DecimalFormat format_nodecmail = new DecimalFormat("##0");

	public static String getPercentage(int item, int sum) {
		String result;

		// A zero sum returns "0" rather than "0.00" and avoids dividing by zero.
		if (sum == 0) {
			result = "0";
		} else {
			// Example: item 1, sum 3 gives 33.333..., formatted as "33.33".
			double percentage = (double) item / sum * 100;
			result = format.format(percentage);
		}

		return result;
	}

	public static String getPercentageNoDecmail(int item, int sum) {
		String result;

		if (sum == 0) {
			result = "0";
		} else {
			// Math.round rounds half up, so 1 of 8 (12.5) gives "13".
			long percentage = Math.round((double) item / sum * 100);
			result = format_nodecmail.format(percentage);
		}

		return result;
	}
}
