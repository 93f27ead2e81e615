/*
 * Loads properties from a classpath resource, a file or a URL, and keeps one instance per source
 * in a static cache. Each getInstance overload returns the cached instance or builds one, and the
 * constructor loads at once. Include directives handled by IncludingProperties can therefore call
 * back into getInstance while the class lock is held, which the reentrant lock allows on the same
 * thread. getValues and getSubConfig query the loaded entries by dotted key prefix.
 */
package com.renletro.foundation.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 资源配置
 */
public class ResourceConfig {

    /**
     * Keys are File, trimmed String and URL objects, one kind per getInstance overload, and
     * entries are never removed.
     */
    private static final Map cache = new HashMap();

    private String resourceName = "";

    private URL url = null;

    private File file = null;

    /**
     * 0 means URL, 1 means file and 2 means classpath resource; load chooses its input stream from
     * this value.
     */
    private int sourceType = 2;

    /**
     * While any value is set on the current thread, IncludingProperties.put converts string values
     * from ISO-8859-1 into charset.
     */
    static final ThreadLocal encodingFixing = new ThreadLocal();

    String charset = "GBK";

    /**
     * Created with this instance as owner, so the conversion reads the charset field at the time
     * of each put.
     */
    IncludingProperties properties = new IncludingProperties(this);

    private Log log = LogFactory.getLog(getClass());

    private ResourceConfig() {
    }

    private ResourceConfig(final File file) {
        this.sourceType = 1;
        this.file = file;
        load();
    }

    private ResourceConfig(final String resourceName) {
        this.sourceType = 2;
        this.resourceName = resourceName;
        load();
    }

    private ResourceConfig(final URL url) {
        this.sourceType = 0;
        this.url = url;
        load();
    }

    public static synchronized ResourceConfig getInstance(final File file) {
        ResourceConfig resourceConfig = null;
        if (cache.containsKey(file)) {
            resourceConfig = (ResourceConfig) cache.get(file);
        } else {
            resourceConfig = new ResourceConfig(file);
            cache.put(file, resourceConfig);
        }
        return resourceConfig;
    }

    public static synchronized ResourceConfig getInstance(String resourceName) {
        ResourceConfig resourceConfig = null;
        // A blank name never creates an instance. It returns whatever is cached under
        // "config.ini", or null if nothing is.
        if (resourceName == null || resourceName.trim().length() == 0) {
            resourceConfig = (ResourceConfig) cache.get("config.ini");
        } else {
            resourceName = resourceName.trim();
            if (cache.containsKey(resourceName)) {
                resourceConfig = (ResourceConfig) cache.get(resourceName);
            } else {
                resourceConfig = new ResourceConfig(resourceName);
                cache.put(resourceName, resourceConfig);
            }
        }
        return resourceConfig;
    }

    public static synchronized ResourceConfig getInstance(final URL url) {
        ResourceConfig resourceConfig = null;
        if (StringUtil.isEmpty(url.toString())) {
            resourceConfig = null;
        } else {
            if (cache.containsKey(url)) {
                resourceConfig = (ResourceConfig) cache.get(url);
            } else {
                resourceConfig = new ResourceConfig(url);
                cache.put(url, resourceConfig);
            }
        }
        return resourceConfig;
    }

    private synchronized void load() {
        // Failures are logged rather than thrown, so a source that cannot be read leaves the
        // configuration empty. A missing classpath resource yields a null stream, which
        // Properties.load rejects and the catch logs.
        properties.clear();
        InputStream inputStream = null;
        try {
            String absPath = null;
            if (this.sourceType == 2) {
                if (this.resourceName == null || this.resourceName.trim().length() == 0) {
                    return;
                }
                // A name ending in .properties or containing any dot is used as given; otherwise
                // the suffix is added. So "jdbc" becomes "jdbc.properties" and "config.ini" stays
                // unchanged.
                if (this.resourceName.toLowerCase().endsWith(".properties")) {
                    absPath = this.resourceName;
                } else if (this.resourceName.indexOf(".") != -1) {
                    absPath = this.resourceName;
                } else {
                    absPath = this.resourceName + ".properties";
                }
                log.debug("尝试从资源文件 [" + absPath + "] 中获取配置信息");
                inputStream = ResourceConfig.class.getClassLoader().getResourceAsStream(absPath);
            } else if (this.sourceType == 1) {
                log.debug("尝试从FILE [" + this.file.getAbsolutePath() + "] 中获取配置信息");
                inputStream = new FileInputStream(this.file);
            } else if (this.sourceType == 0) {
                log.debug("尝试从URL [" + this.url.toString() + "] 中获取配置信息");
                inputStream = this.url.openConnection().getInputStream();
            } else {
                return;
            }
            properties.load(inputStream);
            log.debug("获取配置成功,数量 [" + properties.size() + "]");
        } catch (Exception e) {
            log.error("装载配置失败", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void main(String[] args) {
        ResourceConfig.getInstance("jdbc.properties");
    }

    public synchronized final Properties getProperties() {
        return properties;
    }

    public synchronized final String[] getValues(final String matchKey) {
        final Enumeration iter = properties.keys();
        ArrayList list = new ArrayList();
        while (iter.hasMoreElements()) {
            String key = (String) iter.nextElement();
            // The appended dot keeps "db" from matching "dbx.url". Hashtable enumeration order is
            // not defined, so the order of the returned array is not either.
            if (key.startsWith(matchKey + ".")) {
                list.add(properties.getProperty(key));
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    public synchronized final ResourceConfig getSubConfig(final String matchKey) {
        // A blank name makes load return early, and an instance built this way bypasses the cache.
        ResourceConfig subConfig = new ResourceConfig("");
        final Enumeration iter = properties.keys();
        // Any non-null value enables conversion, so each copied value is converted into charset as
        // it is stored. The thread-local is reset to null afterwards.
        encodingFixing.set(Boolean.valueOf(false));
        while (iter.hasMoreElements()) {
            String key = (String) iter.nextElement();
            if (key.startsWith(matchKey + ".")) {
                // For prefix "db", the key "db.url" is stored as "url".
                String newKey = key.substring((matchKey + ".").length());
                subConfig.properties.setProperty(newKey, properties.getProperty(key));
            }
        }
        encodingFixing.set(null);
        return subConfig;
    }
}
