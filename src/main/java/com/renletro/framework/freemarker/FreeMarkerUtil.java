/*
 * Holds the one FreeMarker configuration that the servlet renders with, and lets other code add
 * shared variables to it.
 */
package com.renletro.framework.freemarker;

import freemarker.template.Configuration;
import freemarker.template.TemplateModel;

/**
 * The FreeMarker configuration the web application's pages render with (FreeMarkerServlet).
 */
public final class FreeMarkerUtil {

    private static final Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);

    private FreeMarkerUtil() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Makes model a variable of every template under name, e.g. a method.
     */
    public static void register(String name, TemplateModel model) {
        // A later call with the same name replaces the earlier variable for all templates.
        configuration.setSharedVariable(name, model);
    }
}
