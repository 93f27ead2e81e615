/*
 * Carries the QueryConfig a query runs with. create is the only way to build one, and the config
 * cannot change afterwards.
 */
package com.renletro.framework.commonquery;

import com.renletro.framework.commonquery.config.QueryConfig;

/**
 * What one query runs with.
 */
public final class QueryContext {

    private final QueryConfig config;

    private QueryContext(QueryConfig config) {
        this.config = config;
    }

    public static QueryContext create(QueryConfig config) {
        return new QueryContext(config);
    }

    public QueryConfig getConfig() {
        return config;
    }
}
