package com.renletro.framework.freemarker;

import java.util.List;

import freemarker.template.TemplateMethodModel;

/**
 * 字符串处理函数 
 */
public final class StringTemplateMethod  implements TemplateMethodModel{

	/**
	 * @param args texts
	 * @return the texts joined into one
	 */
	public Object exec(List args) {
		return String.join("", args);
	}
}
