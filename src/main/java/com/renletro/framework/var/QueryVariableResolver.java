/*
 * Resolves the QUERY scope by running the query named by the key from a query file. The query's
 * arguments are the request, session and application attributes plus the request parameters. The
 * file name is looked up under one key in request, session and application attributes, then falls
 * back to the configured default. That default, and the QueryConfig, are created on first use and
 * kept by this instance. Any failure while building the arguments or running the query is logged
 * and turns into null.
 */
package com.renletro.framework.var;

import com.renletro.foundation.dbutil.ParamHelper;
import com.renletro.foundation.utils.StringUtil;
import com.renletro.framework.commonquery.CommonQueryHelper;
import com.renletro.framework.commonquery.QueryContext;
import com.renletro.framework.commonquery.config.QueryConfig;
import com.renletro.framework.core.FrameworkConfig;
import com.renletro.framework.core.FrameworkLogger;
import com.renletro.framework.core.RequestContext;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 变量解析器
 */
public final class QueryVariableResolver implements VariableResolver {

	private String queryFile = null;
	
	private QueryConfig queryConfig=null;
	
	//request和session中配置的的查询配置文件标记
	private String queryFileKey="_com.renletro.var.query_file_key";
	
	/**
	 * 获取变量的结果
	 */
	@Override
	public final Object getValue(String key) 
	{
		//先从request中找是否有指定
		String fileName=(String)RequestContext.getRequest().getAttribute(queryFileKey);
		// A missing or empty name moves the lookup to the next scope. So a request value overrides
		// a session value, and a session value overrides an application one.
		if(StringUtil.isEmpty(fileName)){
			//session中找
			fileName=(String)RequestContext.getSession().getAttribute(queryFileKey);
		}
		if(StringUtil.isEmpty(fileName)){
			//context中找
			fileName=(String)RequestContext.getSession().getServletContext().getAttribute(queryFileKey);			
		}
		if(StringUtil.isEmpty(fileName)){
			//默认值生成
			if(StringUtil.isEmpty(queryFile)){
				// The configured default is read once and kept. The built-in path applies when
				// variable_query_file is not set.
				queryFile = FrameworkConfig.getInstance().
				getValue("variable_query_file","WEB-INF/modules/var/querys/Q_QUERY_VAR.xml");
			}
			fileName = queryFile;
		}
		if (StringUtil.isEmpty(fileName)) {
			FrameworkLogger.warn("未指定查询文件，无法获取指定变量 [" + key + "]  的值");
			return null;
		}
		try {
			//取出所有可用变量 包括参数
			Map params=new HashMap();
			// Later puts overwrite earlier ones. For a shared name, parameters win over request
			// attributes, which win over session attributes, which win over application
			// attributes.
			Enumeration e=RequestContext.getSession().getServletContext().getAttributeNames();
			while(e.hasMoreElements()){
				String keyStr=(String)e.nextElement();
				params.put(keyStr, RequestContext.getSession().getServletContext().getAttribute(keyStr));
			}
			
			e=RequestContext.getSession().getAttributeNames();
			while(e.hasMoreElements()){
				String keyStr=(String)e.nextElement();
				params.put(keyStr, RequestContext.getSession().getAttribute(keyStr));
			}
			
			e=RequestContext.getRequest().getAttributeNames();
			while(e.hasMoreElements()){
				String keyStr=(String)e.nextElement();
				params.put(keyStr, RequestContext.getRequest().getAttribute(keyStr));
			}
			params.putAll(ParamHelper.convert(RequestContext.getRequest().getParameterMap()));
			
			if(queryConfig==null)
				queryConfig = QueryConfig.createConfig(null);
			QueryContext qc = QueryContext.create(queryConfig);		
			// fileName selects the query file and key selects the query inside it; the query's
			// result becomes the variable's value.
			return CommonQueryHelper.executeQuery(fileName, key, params,qc);
			
		} catch (Exception e) {
			FrameworkLogger.error("获取QUERY变量发生错误", e);
			return null;
		}
	}
	
	/**
	 * 返回当前的域名称
	 */
	@Override
	public final String getScope() {
		return "QUERY";
	}
}
