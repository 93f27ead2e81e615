/*
 * Serves FreeMarker pages with the single shared configuration from FreeMarkerUtil instead of
 * building a new one, so every registered shared variable is visible.
 */
package com.renletro.framework.freemarker;

import freemarker.template.Configuration;

/**
 * FreeMarker's servlet, rendering with FreeMarkerUtil's configuration so that the variables registered
 * there (such as the method var) are in every page.
 */
public class FreeMarkerServlet extends freemarker.ext.servlet.FreemarkerServlet {

    @Override
    protected Configuration createConfiguration() {
        return FreeMarkerUtil.getConfiguration();
    }
}
