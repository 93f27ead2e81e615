package com.renletro.framework.freemarker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import freemarker.template.TemplateMethodModel;

/**
 * 当前时间: the current time in a given pattern.
 */
public final class DateTemplateMethod implements TemplateMethodModel {

	/**
	 * @param args a SimpleDateFormat pattern (yyyy-MM-dd when none is given)
	 * @return the current time in that pattern
	 */
	public Object exec(List args) {
		return new SimpleDateFormat(args.isEmpty() ? "yyyy-MM-dd" : (String) args.get(0)).format(new Date());
	}
}
