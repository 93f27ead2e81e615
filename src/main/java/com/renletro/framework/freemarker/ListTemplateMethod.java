package com.renletro.framework.freemarker;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import freemarker.template.TemplateMethodModel;

/**
 * Splits a text into a list.
 */
public final class ListTemplateMethod implements TemplateMethodModel {

	/**
	 * @param args a text, and the separator to split it at ("," when none is given)
	 * @return the parts, as a list
	 */
	public Object exec(List args) {
		String separator = args.size() > 1 ? (String) args.get(1) : ",";
		return Arrays.asList(((String) args.get(0)).split(Pattern.quote(separator), -1));
	}
}
