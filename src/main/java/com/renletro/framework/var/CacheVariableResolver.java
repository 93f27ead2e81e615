/*
 * Resolves the CACHE scope from one static map, filled through setValue and shared by every
 * instance. A missing key gives null.
 */
package com.renletro.framework.var;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存变量
 */
public final class CacheVariableResolver implements VariableResolver {

	private static final Map cache = new HashMap();
	
	public static void setValue(String key,Object value)
	{
		// A repeated key replaces the earlier value.
		cache.put(key, value);
	}
	
	/**
	 * @see com.renletro.framework.var.VariableResolver#getValue(java.lang.String)
	 */
	@Override
	public final Object getValue(String key)
	{
		return cache.get(key);
	}
	
	/**
	 * @see com.renletro.framework.var.VariableResolver#getScope()
	 */
	@Override
	public final String getScope()
	{
		return "CACHE";
	}
}
