/*
 * A servlet context listener that sets up WebInfo first and then starts the listed modules one
 * after another, in the order given.
 */
package com.renletro.framework.core;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.renletro.framework.module.IModule;
import com.renletro.framework.webinfo.WebInfo;

/**
 * Starts the framework with the web application: reads WEB-INF/web.xml for WebInfo, then calls init()
 * once on each IModule named (comma-separated class names) in the context parameter modules.
 */
public class FrameworkListener implements ServletContextListener {

    public void contextInitialized(ServletContextEvent event) {
        ServletContext context = event.getServletContext();
        WebInfo.init(context);
        String modules = context.getInitParameter("modules");
        // Without the parameter, only WebInfo is set up.
        if (modules == null) {
            return;
        }
        for (String name : modules.split(",")) {
            // Blank entries, such as one left by a trailing comma, are skipped.
            if (name.trim().length() > 0) {
                // Each module needs a no-argument constructor. A reflective failure stops startup
                // with an IllegalStateException naming the module, and later modules never start.
                // A class that is not an IModule throws a ClassCastException, which is not
                // wrapped.
                try {
                    ((IModule) Class.forName(name.trim()).getDeclaredConstructor().newInstance()).init();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("模块无法启动 [" + name.trim() + "]", e);
                }
            }
        }
    }

    /**
     * Nothing is torn down when the application stops.
     */
    public void contextDestroyed(ServletContextEvent event) {
    }
}
