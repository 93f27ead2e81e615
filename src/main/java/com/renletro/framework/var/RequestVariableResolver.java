/*
 * Resolves the REQUEST scope from attributes of the request held by RequestContext; parameters are
 * not read here.
 */
package com.renletro.framework.var;

import javax.servlet.http.HttpServletRequest;

import com.renletro.framework.core.FrameworkLogger;
import com.renletro.framework.core.RequestContext;

/**
 * Request参数解析器
 */
public final class RequestVariableResolver implements VariableResolver 
{

	/**
	 * 获取具体Request中对应的数值
	 * 
	 * @param key
	 *            主键
	 * @return Request值
	 */
	@Override
	public final Object getValue(String key) 
	{
		HttpServletRequest request = RequestContext.getRequest();
		if (null == request) 
		{
			FrameworkLogger.warn("当前的Request为空，请确保正确配置了框架");
			// Without a current request, it logs a warning and returns null, the same result as an
			// absent attribute.
			return null;
		} 
		else 
		{
			return request.getAttribute(key);
		}
	}

	/**
	 * 获取当前的SCOPE域范围
	 */
	@Override
	public final String getScope() 
	{
		return "REQUEST";
	}
}
