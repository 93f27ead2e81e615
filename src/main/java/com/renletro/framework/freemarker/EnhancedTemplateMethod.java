package com.renletro.framework.freemarker;

import java.util.List;

import freemarker.template.TemplateMethodModelEx;

/**
 * The first of its arguments (values of any type) that is not null.
 */
public final class EnhancedTemplateMethod implements TemplateMethodModelEx {

	/**
	 * @param args values of any type (TemplateModels)
	 * @return the first argument that is not null, or null
	 */
	public Object exec(List args) {
		for (Object arg : args) {
			if (arg != null) {
				return arg;
			}
		}
		return null;
	}
}
