/*
 * Maps request paths onto files of the current theme and forwards to them, or else passes the
 * request down the chain. init stores the theme root and default theme from FrameworkConfig in
 * static fields, loads the page and script path lists from themes.properties, resolves the theme
 * root on disk and takes the first welcome file. On each request, doFilter strips the context path
 * and tests four cases in order: a path under the theme root, the site root with a listed welcome
 * file, a listed page, and a listed script. It forwards only when the themed file exists on disk,
 * and it reads the theme from the session at each check.
 */
package com.renletro.framework.theme;

import com.renletro.foundation.utils.ResourceConfig;
import com.renletro.foundation.utils.StringUtil;
import com.renletro.framework.core.FrameworkConfig;
import com.renletro.framework.core.RequestContext;
import com.renletro.framework.webinfo.WebInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * Description: 主题功能实现的Filter，可以根据Session中_sr_frame_theme_变量的值来进行模板跳转
 * </p>
 */
public class ThemeFilter implements Filter {

	/**
	 * 主题文件相对于WEB系统根目录的路径,需要以/结尾
	 */
	private static String themeRootDir;

	/**
	 * Used when the session holds no theme. Like themeRootDir, it is static, set by init and read
	 * by the static currentTheme, so all instances share it.
	 */
	private static String defaultTheme;

	/**
	 * 主题文件的绝度路径
	 */
	private String themeRealPath;

	/**
	 * This is the first welcome-file from web.xml, or an empty string when there is none. It is
	 * themed only when pageSet also lists it.
	 */
	private String welcomeFile;

	/**
	 * 需要判断主题的页面文件路径的set
	 */
	private Set pageSet = new HashSet();

	/**
	 * 需要判断主题的脚本文件路径的set
	 */
	private Set scriptSet = new HashSet();

	/**
	 * 当前主题
	 * 
	 * @return 当前主题
	 */
	private static String currentTheme() {
		// 得到当前Session对象
		HttpSession session = RequestContext.getSession();
		// 从Session中获得相应变量的值
		String theme = (String) session.getAttribute("_sr_frame_theme_");
		// 如果为空或者长度为零则取配置文件中指定的主题
		if (StringUtil.isEmpty(theme)) {
			return defaultTheme;
		}
		return theme;
	}

	/**
	 * 
	 * @param args String[]
	 */
	public static void main(String[] args) {
		String adaptURL = "/frame";
		String currentRequestName = adaptURL;
		int index = currentRequestName.indexOf(adaptURL);
		if (index != -1) {
			currentRequestName = currentRequestName.substring(index, adaptURL.length());
		}
		System.out.println(currentRequestName);
	}

	/**
	 * 初始化的实现
	 * 
	 * @param filterConfig FilterConfig
	 */
	public void init(FilterConfig filterConfig) {
		// 获取当前的系统配置
		FrameworkConfig con = FrameworkConfig.getInstance();

		// 获取主题根路径
		themeRootDir = con.getValue("theme-root-dir", "/themes/");
		// Gives the root a leading and a trailing slash, so "themes" becomes "/themes/". The
		// prefix test and the path joins in doFilter rely on this form.
		if (!themeRootDir.startsWith("/")) {
			themeRootDir = "/" + themeRootDir;
		}
		if (!themeRootDir.endsWith("/")) {
			themeRootDir = themeRootDir + "/";
		}

		// 获取默认主题
		defaultTheme = con.getValue("default-theme", "default");

		// 加载themes.properties配置文件
		ResourceConfig resouce = ResourceConfig.getInstance(new File(filterConfig.getServletContext().getRealPath("/themes/themes.properties")));

		// 获取配置文件中page的值
		String[] strs = resouce.getValues("page");
		// An entry matches only when it is written as the context-relative path that doFilter
		// computes, such as "/index.jsp".
		pageSet.addAll(Arrays.asList(strs));

		// 获取配置文件中script的值
		String[] scripts = resouce.getValues("script");
		scriptSet.addAll(Arrays.asList(scripts));

		// 获取themes的绝对路径
		themeRealPath = filterConfig.getServletContext().getRealPath(themeRootDir);

		// 获取WEB-INF/web.xml中welcome-file的值
		List list = WebInfo.get().getWelcomeFileList();
		if (list != null && list.size() > 0) {
			// Only the first configured welcome file takes part in theming.
			welcomeFile = (String) list.get(0);
		}
		else {
			welcomeFile = "";
		}
	}

	/**
	 * 处理方法，需要判断Session里的值进行转发
	 * 
	 * @param request ServletRequest
	 * @param response ServletResponse
	 * @param chain FilterChain
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest req = (HttpServletRequest) request;

		// 获取当前请求信息
		String currentRequestName = req.getRequestURI();
		// Cuts the URI up to the end of the context path: "/app/themes/x/css/a.css" with context
		// "/app" leaves "/themes/x/css/a.css". With the root context "", the index is 0 and the
		// URI stays whole.
		String adaptURL = req.getContextPath();
		int index = currentRequestName.indexOf(adaptURL);
		if (index != -1) {
			int forwardEndIndex = adaptURL.length() + index;
			currentRequestName = currentRequestName.substring(forwardEndIndex, currentRequestName.length());
		}

		// 如果是theme根路径下的内容则直接进行跳转
		// (a path with no slash after the root, such as /themes/themes.properties, names no theme file)
		if (currentRequestName.indexOf(themeRootDir) == 0 && currentRequestName.indexOf("/", themeRootDir.length()) != -1) {
			// Swaps the theme segment for the current theme. In "/themes/x/css/a.css", start is 9
			// and the suffix is "/css/a.css". With theme "blue", the target is
			// "/themes/blue/css/a.css", used if blue/css/a.css exists under themeRealPath.
			int start = currentRequestName.indexOf("/", themeRootDir.length());
			String currentRequestOtherSuffix = currentRequestName.substring(start, currentRequestName.length());
			File f = new File(themeRealPath, currentTheme() + currentRequestOtherSuffix);
			if (f.exists()) {
				currentRequestName = currentRequestName.substring(0, themeRootDir.length()) + currentTheme() + currentRequestOtherSuffix;
			}
			else {
				// A missing themed file leaves the name null, so the request goes down the chain
				// unchanged.
				currentRequestName = null;
			}
		}
		// 当welcomeFile名与当前地址符合时使用相对路径访问
		else if ((currentRequestName.length() == 0 || "/".equals(currentRequestName)) && pageSet.contains(welcomeFile)) {
			// The welcome file is appended straight to the theme name. With welcomeFile
			// "/index.jsp" and theme "blue", this checks blue/index.jsp and forwards to
			// /themes/blue/index.jsp.
			File f = new File(themeRealPath, currentTheme() + welcomeFile);
			if (f.exists()) {
				currentRequestName = themeRootDir + currentTheme() + welcomeFile;
			}
			else {
				currentRequestName = null;
			}
		}
		// 如果在配置的文件中有则判断跳转
		else if (pageSet.contains(currentRequestName)) {
			// Listed pages and listed scripts are handled the same way; the two branches differ
			// only in which set admits the path.
			File f = new File(themeRealPath, currentTheme() + currentRequestName);
			if (f.exists()) {
				currentRequestName = themeRootDir + currentTheme() + currentRequestName;
			}
			else {
				currentRequestName = null;
			}
		}
		else if (scriptSet.contains(currentRequestName)) {
			File f = new File(themeRealPath, currentTheme() + currentRequestName);
			if (f.exists()) {
				currentRequestName = themeRootDir + currentTheme() + currentRequestName;
			}
			else {
				currentRequestName = null;
			}
		}
		else {
			// A path outside the theme root and outside both lists is never forwarded.
			currentRequestName = null;
		}

		// 转发或未转，对过滤器链对象进行处理
		if (!StringUtil.isEmpty(currentRequestName)) {
			// After a forward, the rest of the chain is not called for this request.
			request.getRequestDispatcher(currentRequestName).forward(request, response);
		}
		else {
			chain.doFilter(request, response);
		}
	}

	/**
	 * 销毁方法的实现
	 */
	public void destroy() {
	}

}
