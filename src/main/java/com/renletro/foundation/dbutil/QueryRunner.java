/*
 * Executes a parameterized SQL query and hands its result set to a ResultSetHandler, returning
 * whatever that handler builds.
 */
package com.renletro.foundation.dbutil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs one query on a new connection from DBManager.
 */
public final class QueryRunner {

    /**
     * The first column of the first row as a java.sql.Timestamp, or null when there is no row.
     */
    public static final ResultSetHandler DATE_RESULT_HANDLER = rs -> rs.next() ? rs.getTimestamp(1) : null;

    private QueryRunner() {
    }

    /**
     * @param params the values of the statement's ? placeholders, in order
     * @return what handler makes of the result set
     */
    public static Object queryResultSet(String sql, ResultSetHandler handler, Object... params) throws SQLException {
        // try-with-resources closes the result set, then the statement, then the connection, even
        // when the handler throws. A handler must therefore copy out what it needs before
        // returning.
        try (Connection c = DBManager.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indexes start at 1, so params[0] fills the first ?.
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        }
    }
}
