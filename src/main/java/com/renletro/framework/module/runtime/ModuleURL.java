package com.renletro.framework.module.runtime;

/**
 * A name inside a module, written "module://&lt;module&gt;/&lt;path&gt;", e.g.
 * "module://var/com.example.Foo". Any other text is kept as given and is not a module URL.
 */
public class ModuleURL {

    public static final String PREFIX = "module://";

    private final String url;

    private String moduleName;

    private String path;

    public ModuleURL(String url) {
        this.url = url;
        if (url != null && url.startsWith(PREFIX)) {
            int slash = url.indexOf('/', PREFIX.length());
            if (slash > PREFIX.length() && slash < url.length() - 1) {
                moduleName = url.substring(PREFIX.length(), slash);
                path = url.substring(slash + 1);
            }
        }
    }

    public boolean isModuleUrl() {
        return moduleName != null;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getPath() {
        return path;
    }

    public String toString() {
        return url;
    }
}
