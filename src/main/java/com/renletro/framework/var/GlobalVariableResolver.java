/*
 * Resolves the GLOBAL scope from ServletContext attributes, which it reaches through the session
 * of the current request.
 */
package com.renletro.framework.var;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import com.renletro.framework.core.RequestContext;

/**
 * 获取全局变量
 */
public final class GlobalVariableResolver implements VariableResolver
{
	/**
	 * 返回当前的Application级别的变量
	 */
	@Override
	public final Object getValue(String key)
	{
		HttpSession session = RequestContext.getSession();
		// Without a session or a context, the lookup returns null instead of throwing.
		ServletContext sc = session == null ? null : session.getServletContext();
		return sc != null ? sc.getAttribute(key) : null;
	}
	
	/**
	 * 获取当前的SCOPE域范围
	 */
	@Override
	public final String getScope()
	{
		return "GLOBAL";
	}
}
