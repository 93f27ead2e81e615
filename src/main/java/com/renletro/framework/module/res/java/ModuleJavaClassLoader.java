/*
 * Resolves a ModuleURL to a Java class through one URLClassLoader per module name. Each loader is
 * built on first use from the module's classes folder and every jar in its lib folder, and later
 * loads reuse it. Classes of one module therefore share a loader and see each other, with this
 * class's loader as parent.
 */
package com.renletro.framework.module.res.java;

import com.renletro.framework.module.runtime.ModuleURL;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a module's Java classes from &lt;root&gt;/&lt;module&gt;/classes and &lt;root&gt;/&lt;module&gt;/lib/*.jar, one
 * loader per module. The root is the system property "module.root", by default "WEB-INF/modules"
 * (where the modules' files live).
 */
public class ModuleJavaClassLoader extends URLClassLoader {

    /**
     * Maps a module name to its loader; it is only touched inside the synchronized load, which
     * guards it.
     */
    private static final Map<String, ModuleJavaClassLoader> loaders = new HashMap<String, ModuleJavaClassLoader>();

    private ModuleJavaClassLoader(URL[] urls) {
        super(urls, ModuleJavaClassLoader.class.getClassLoader());
    }

    /**
     * The class named by the URL's path, from its module's loader.
     */
    public static synchronized Class load(ModuleURL url) throws ClassNotFoundException, MalformedURLException {
        ModuleJavaClassLoader loader = loaders.get(url.getModuleName());
        if (loader == null) {
            File dir = new File(System.getProperty("module.root", "WEB-INF/modules"), url.getModuleName());
            List<URL> urls = new ArrayList<URL>();
            urls.add(new File(dir, "classes").toURI().toURL());
            // listFiles returns null when lib is missing or is not a folder, and the loop's null
            // check treats that as no jars.
            File[] jars = new File(dir, "lib").listFiles((d, name) -> name.endsWith(".jar"));
            for (int i = 0; jars != null && i < jars.length; i++) {
                urls.add(jars[i].toURI().toURL());
            }
            loader = new ModuleJavaClassLoader(urls.toArray(new URL[0]));
            loaders.put(url.getModuleName(), loader);
        }
        return loader.loadClass(url.getPath());
    }
}
