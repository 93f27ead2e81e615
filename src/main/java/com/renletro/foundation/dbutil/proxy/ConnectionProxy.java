/*
 * Keeps the Connection it is given; it offers no methods to use or close it.
 */
package com.renletro.foundation.dbutil.proxy;

import java.sql.Connection;

/**
 * Stands for one JDBC connection (which may be null).
 */
public class ConnectionProxy {

    private final Connection connection;

    public ConnectionProxy(Connection connection) {
        this.connection = connection;
    }
}
