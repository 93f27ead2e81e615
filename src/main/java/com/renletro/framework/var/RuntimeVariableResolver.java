/*
 * Resolves the RU scope by asking the ValueProvider registered under the key, so each lookup
 * computes its value anew. Registrations live in one static map shared by every instance.
 */
package com.renletro.framework.var;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *运行时变量
 */
public final class RuntimeVariableResolver implements VariableResolver
{

	private static Map registry = new HashMap();

	/**
	 * @param key
	 *            注册键
	 * @param p
	 *            解析器
	 */
	public static void register(String key, ValueProvider p) 
	{
		// Registering the same key again replaces the earlier provider.
		registry.put(key, p);
	}

	@Override
	public final Object getValue(String key) 
	{
		ValueProvider provider = (ValueProvider) registry.get(key);
		if (provider == null) 
		{
			// An unregistered key gives null.
			return null;
		} 
		else 
		{
			return provider.getValue();
		}
	}

	@Override
	public final String getScope() 
	{
		return "RU";
	}
}
