/*
 * Sets up the variable module in one init call. It registers a resolver for each scope with
 * VariableFactory and the providers behind the named RU values. It also registers the default
 * query function and the var method for FreeMarker templates. None of these names is registered by
 * this code until init has run.
 */
package com.renletro.framework.var;

import com.renletro.framework.commonquery.func.FunctionHelper;
import com.renletro.framework.freemarker.FreeMarkerUtil;
import com.renletro.framework.module.IModule;
import query.DefaultQueryFunction;
import app.template.TemplateMethod;
import variables.CoreInfoProvider;
import variables.CoreValueProvider;
import variables.CurrentDateProvider;
import variables.UtilValueProvider;

/**
 *变量模块的处理对象，完成
 * 1.框架系统内部变量的注册
 *基本如下：
	$REQUEST (REQUEST变量) 
	$SESSION (SESSION变量)
	$GLOBAL (GLOBAL变量)
	$PARAM (前端传入的变量)
	$RU (一些运行时变量，包括当前时间,当前登录用户,GUID,系统代码,注册在RuntimeVariableResolver)
	$QUERY (一些配置文件内的变量,注册在QueryVariableResolver)
	$CACHE (缓存变量)
 */
public final class VariableModule implements IModule
{
	/**
	 * 初始化所有需要支持的变量信息,系统标准的首先波都初始化
	 */
	public final void init()
	{
		//初始化变量信息
		VariableFactory.getInstance().register(new SessionVariableResolver());
		// Each resolver gives its own scope name through getScope: SESSION, REQUEST, GLOBAL, RU,
		// QUERY, PARAM or CACHE.
		VariableFactory.getInstance().register(new RequestVariableResolver());
		VariableFactory.getInstance().register(new GlobalVariableResolver());
		VariableFactory.getInstance().register(new RuntimeVariableResolver());
		VariableFactory.getInstance().register(new QueryVariableResolver());
		VariableFactory.getInstance().register(new ParamVariableResolver());
		VariableFactory.getInstance().register(new CacheVariableResolver());
		
		//注册各运行时变量到上下文关系中，以便在配置文件中可以进行调用
		RuntimeVariableResolver.register("CUR_TIME", new CurrentDateProvider());
		// These four keys are the only ones registered here. RuntimeVariableResolver returns null
		// for any key not registered.
		RuntimeVariableResolver.register("CUR_USER", new CoreValueProvider());
		RuntimeVariableResolver.register("GUID", new UtilValueProvider());
		RuntimeVariableResolver.register("SYS_CODE", new CoreInfoProvider());

		//加入语句的默认解析器
		FunctionHelper.registerFunction(new DefaultQueryFunction());
		
		//注册模板引擎的解析标记
		FreeMarkerUtil.register("var",new TemplateMethod());
	}
}
