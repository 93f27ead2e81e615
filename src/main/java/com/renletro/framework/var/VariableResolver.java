package com.renletro.framework.var;

/**
 *变量接口定义
 */
public interface VariableResolver
{
	/**
	 * 获取已经定义好的变量的值
	 * 
	 * @param s
	 *            调用的名变量名称
	 * @return 值
	 */
	public abstract Object getValue(String s);

	/**
	 * 返回当前的变量域范围
	 * 
	 * @return 类型
	 */
	public abstract String getScope();
}
