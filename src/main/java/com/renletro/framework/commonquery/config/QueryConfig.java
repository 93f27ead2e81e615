/*
 * Opens query files either from a fixed folder or, when none is given, from the resources of the
 * current request's web application.
 */
package com.renletro.framework.commonquery.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.renletro.framework.core.RequestContext;

/**
 * Where query files are read from.
 */
public final class QueryConfig {

    private final String baseDir;

    private QueryConfig(String baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * @param baseDir the folder that query file names are relative to; null for the root of the web
     *                application that serves the current request
     */
    public static QueryConfig createConfig(String baseDir) {
        return new QueryConfig(baseDir);
    }

    public InputStream open(String file) throws IOException {
        if (baseDir != null) {
            // A missing file fails here with FileNotFoundException from the stream constructor.
            return new FileInputStream(new File(baseDir, file));
        }
        // Needs a request bound to RequestContext; on a thread without one, getRequest returns
        // null and this line throws.
        InputStream in = RequestContext.getRequest().getServletContext().getResourceAsStream("/" + file);
        // getResourceAsStream returns null rather than throwing when the resource is absent.
        if (in == null) {
            throw new FileNotFoundException(file);
        }
        return in;
    }
}
