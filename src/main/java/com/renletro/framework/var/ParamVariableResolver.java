/*
 * Resolves the PARAM scope from the parameters of the current request.
 */
package com.renletro.framework.var;

import javax.servlet.http.HttpServletRequest;

import com.renletro.framework.core.FrameworkLogger;
import com.renletro.framework.core.RequestContext;

/**
 * Form参数解析器
 */
public final class ParamVariableResolver implements VariableResolver
{
	/**
	 * 获取具体Form中的数值，输入的参数可以是对应的参数名称
	 */
	@Override
	public final Object getValue(String key) 
	{
		Object value = null;
		HttpServletRequest request = RequestContext.getRequest();
		if (null == request) 
		{
			FrameworkLogger.warn("当前的Request为空，请确保正确配置了框架");
			return value;
		}

		// One value comes back as a String, and repeated values as the whole String array:
		// ?id=3&id=4 gives {"3","4"}. An absent parameter gives null.
		String[] tmps = request.getParameterValues(key);
		if (tmps == null || tmps.length == 0) 
		{
			return null;
		} 
		else if (tmps.length == 1) 
		{
			value = tmps[0];
		} 
		else 
		{
			value = tmps;
		}
		return value;
	}

	/**
	 * 获取当前的SCOPE域范围
	 */
	@Override
	public final String getScope()
	{
		return "PARAM";
	}
}
