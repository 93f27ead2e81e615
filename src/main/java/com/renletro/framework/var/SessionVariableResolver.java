/*
 * Resolves the SESSION scope from attributes of the session held by RequestContext.
 */
package com.renletro.framework.var;

import javax.servlet.http.HttpSession;

import com.renletro.framework.core.FrameworkLogger;
import com.renletro.framework.core.RequestContext;

/**
 * Session变量解析器
 */
public final class SessionVariableResolver implements VariableResolver 
{
	/**
	 * 获取Session中对应的值
	 */
	@Override
	public final Object getValue(String key) 
	{
		HttpSession session = RequestContext.getSession();
		if (null == session) 
		{
			// A missing session logs a warning and returns null, the same result as an absent
			// attribute.
			FrameworkLogger.warn("当前的Session为空，请确保正确配置了框架");
			return null;
		} else 
		{
			return session.getAttribute(key);
		}
	}

	/**
	 * 获取当前的域名称
	 */
	@Override
	public final String getScope() 
	{
		return "SESSION";
	}
}
