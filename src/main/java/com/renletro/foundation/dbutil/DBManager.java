/*
 * Opens JDBC connections from the jdbc.properties settings that ResourceConfig loads, and
 * classifies the database by the prefix of its URL. getConnection first loads the named driver
 * class, turning a missing class into an SQLException, and then asks DriverManager for the
 * connection.
 */
package com.renletro.foundation.dbutil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import com.renletro.foundation.utils.ResourceConfig;

/**
 * 数据库连接: jdbc.driver, jdbc.url, jdbc.username and jdbc.password from jdbc.properties on the class
 * path; a system property of the same name wins.
 */
public final class DBManager {

    private DBManager() {
    }

    private static String setting(String key) {
        Properties p = ResourceConfig.getInstance("jdbc.properties").getProperties();
        // The file's value is only the default, so a system property that is set replaces it, even
        // when empty. Every call asks ResourceConfig again.
        return System.getProperty(key, p.getProperty(key));
    }

    /**
     * A new connection, to be closed by the caller.
     */
    public static Connection getConnection() throws SQLException {
        String driver = setting("jdbc.driver");
        try {
            // An empty or absent driver setting skips loading, so only drivers DriverManager
            // already has can serve the URL.
            if (driver != null && driver.length() > 0) {
                // registers the driver with DriverManager even when it was loaded by a web app's class loader
                Class.forName(driver);
            }
        } catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver not found: " + driver, e);
        }
        return DriverManager.getConnection(setting("jdbc.url"), setting("jdbc.username"), setting("jdbc.password"));
    }

    /**
     * The kind of database jdbc.url names: 1 MySQL, MariaDB or PostgreSQL (SELECT NOW()), 2 Oracle, 4 DB2,
     * 0 any other.
     */
    public static int getDBMS() {
        // String.valueOf turns a missing URL into the text "null", which matches no prefix and
        // gives 0.
        String url = String.valueOf(setting("jdbc.url"));
        if (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:") || url.startsWith("jdbc:postgresql:")) {
            return 1;
        }
        if (url.startsWith("jdbc:oracle:")) {
            return 2;
        }
        return url.startsWith("jdbc:db2:") ? 4 : 0;
    }
}
