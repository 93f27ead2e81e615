/*
 * Properties whose put treats the keys @file, @res and @url as include directives. The value names
 * a file, a classpath resource or a URL, and the properties of the cached ResourceConfig for that
 * source are merged in. The directive key itself is never stored.
 */
package com.renletro.foundation.utils;

import java.io.File;
import java.net.URL;
import java.util.Properties;

/**
 * 属性文件
 */
final class IncludingProperties extends Properties {

    private ResourceConfig owner;

    IncludingProperties(ResourceConfig owner) {
        this.owner = owner;
    }

    public final synchronized Object put(Object key, Object value) {

        if ("@file".equals(key)) {
            putAll(ResourceConfig.getInstance(new File(StringUtil.asString(value))).properties);
        } else if ("@res".equals(key)) {
            putAll(ResourceConfig.getInstance(StringUtil.asString(value)).properties);
        }else if("@url".equals(key)) {
            try {
                putAll(ResourceConfig.getInstance(new URL(StringUtil.asString(value))).properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Conversion runs whenever the owner's thread-local holds any value, even Boolean
            // false, and re-reads the string from ISO-8859-1 into the owner's charset.
            if(ResourceConfig.encodingFixing.get() != null && value instanceof String)
            {
                value = StringUtil.convertEncoding((String)value, "ISO-8859-1", owner.charset);
            }
            return super.put(key, value);
        }
        return null;
    }

}
