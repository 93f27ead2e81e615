/*
 * An eager singleton holding the properties that ResourceConfig provides for config.ini. They are
 * fetched once, when the class is first initialized, and shared by every caller.
 */
package com.renletro.framework.core;

import java.util.Properties;

import com.renletro.foundation.utils.ResourceConfig;

/**
 * 框架配置: the settings in config.ini on the class path.
 */
public final class FrameworkConfig {

    private static final FrameworkConfig instance = new FrameworkConfig();

    private final Properties properties = ResourceConfig.getInstance("config.ini").getProperties();

    private FrameworkConfig() {
    }

    public static FrameworkConfig getInstance() {
        return instance;
    }

    /**
     * @return the setting, or def when config.ini has none
     */
    public String getValue(String key, String def) {
        // def is returned only when the key is absent, not when its value is empty.
        return properties.getProperty(key, def);
    }
}
