/*
 * The callback QueryRunner calls once per query, while the result set is still open.
 */
package com.renletro.foundation.dbutil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns a query's result set into the value the caller gets.
 */
public interface ResultSetHandler {

    Object handle(ResultSet rs) throws SQLException;
}
