package com.renletro.framework.freemarker;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

/**
 * 数学相关函数 
 */
public final class NumberTemplateMethod  implements TemplateMethodModel{

	/**
	 * @param args a number, an operator (+ - * /) and a number, e.g. "1.5", "*", "2"
	 * @return the result, as a BigDecimal
	 */
	public Object exec(List args) throws TemplateModelException {
		BigDecimal a = new BigDecimal((String) args.get(0));
		BigDecimal b = new BigDecimal((String) args.get(2));
		switch ((String) args.get(1)) {
		case "+": return a.add(b);
		case "-": return a.subtract(b);
		case "*": return a.multiply(b);
		case "/": return a.divide(b, MathContext.DECIMAL64);
		default: throw new TemplateModelException("未知的运算符 [" + args.get(1) + "]");
		}
	}
}
